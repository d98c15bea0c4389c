// Stand-in for the host platform: what form to open, how, and with which custom parameters.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

/**
 * Holds what form to open; an unset custom parameter key gives null.
 */
public class FormShowParameter {
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new HashMap<>();
    private String formId;
    private OperationStatus status;

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public OperationStatus getStatus() { return status; }
    public void setStatus(OperationStatus status) { this.status = status; }
    public OpenStyle getOpenStyle() { return openStyle; }
    public Map<String, Object> getCustomParams() { return customParams; }
    public Object getCustomParam(String key) { return customParams.get(key); }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
}
