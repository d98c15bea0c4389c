// Stand-in for the host platform: deletes the rows that match every filter.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = QueryServiceHelper.rows(entityName);
        int before = rows.size();
        rows.removeIf(row -> QueryServiceHelper.matches(row, filters));
        return before - rows.size();
    }
}
