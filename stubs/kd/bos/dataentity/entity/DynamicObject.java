// Stand-in for the host platform: a row of an entity, its values by field name.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) { this.entityName = entityName; }

    public String getEntityName() { return entityName; }
    public Map<String, Object> getValues() { return values; }
    public Object get(String field) { return values.get(field); }
    public String getString(String field) { return values.get(field) == null ? null : values.get(field).toString(); }
    public void set(String field, Object value) { values.put(field, value); }
}
