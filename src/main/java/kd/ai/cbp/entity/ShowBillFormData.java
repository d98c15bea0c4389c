/*
 * Payload of the ShowBillForm event, parsed from JSON; billFormId and billPkId pick the form and
 * the record that ChatbotActionExecutor opens in view mode.
 */
package kd.ai.cbp.entity;

// ShowBillForm事件数据：要打开的单据
public class ShowBillFormData {
    private String appId, billFormId, billPkId;

    public String getAppId() { return appId; }
    public void setAppId(String v) { appId = v; }
    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String v) { billFormId = v; }
    public String getBillPkId() { return billPkId; }
    public void setBillPkId(String v) { billPkId = v; }
}
