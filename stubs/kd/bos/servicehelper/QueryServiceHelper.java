// Stand-in for the host platform: queries over its data store, here the rows of each entity in memory.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new ConcurrentHashMap<>();

    /** The stored rows of an entity (the list itself: adding or removing stores or deletes). */
    public static List<DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(entityName, k -> new CopyOnWriteArrayList<>());
    }

    public static boolean matches(DynamicObject row, QFilter[] filters) {
        return Arrays.stream(filters).allMatch(f -> f.test(row));
    }

    /** Every field of the matching rows is answered, whatever the selected fields are. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        rows(entityName).stream().filter(row -> matches(row, filters)).forEach(result::add);
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = query(entityName, selectFields, filters);
        return result.isEmpty() ? null : result.get(0);
    }
}
