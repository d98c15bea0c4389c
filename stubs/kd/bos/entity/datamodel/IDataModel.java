// Stand-in for the host platform: a form's model, its values held in one row of the form's entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class IDataModel {
    private final DynamicObject dataEntity;

    public IDataModel(DynamicObject dataEntity) { this.dataEntity = dataEntity; }

    public DynamicObject getDataEntity() { return dataEntity; }
    public MainEntityType getDataEntityType() { return new MainEntityType(dataEntity.getEntityName()); }
    public Object getValue(String key) { return dataEntity.get(key); }
    public void setValue(String key, Object value) { dataEntity.set(key, value); }
}
