// Stand-in for the host platform: saves rows in the data store; a row gets an id, and replaces the stored row of the same id.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            if (row.get("id") == null) {
                row.set("id", ID.genLongId());
            }
            List<DynamicObject> rows = QueryServiceHelper.rows(row.getEntityName());
            rows.removeIf(r -> row.get("id").equals(r.get("id")));
            rows.add(row);
        }
    }
}
