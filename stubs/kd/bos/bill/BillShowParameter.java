// Stand-in for the host platform: opens a bill, the row of the given pk.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() { return pkId; }
    public void setPkId(Object pkId) { this.pkId = pkId; }
}
