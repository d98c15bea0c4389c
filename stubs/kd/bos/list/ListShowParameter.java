// Stand-in for the host platform: opens the list of an entity, filtered.
package kd.bos.list;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private QFilter filter;

    public ListShowParameter() { setFormId("bos_list"); }

    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public String getFilter() { return String.valueOf(filter); }
    public void setFilter(QFilter filter) { this.filter = filter; }
}
