/*
 * Request bean for the api 2.0 plugin: it names the target micro-service by cloud id, app id,
 * service name and method name, and carries that service's parameter map; ApiTest fills it in and
 * passes it to AIApiV2.doService.
 */
package kd.ai.cbp.entity;

import java.util.Map;

// api2.0入参：要调用的微服务及其参数
public class ApiRequest {
    private String cloudId, appId, serviceName, methodName;
    private Map<String, Object> params;

    public String getCloudId() { return cloudId; }
    public void setCloudId(String v) { cloudId = v; }
    public String getAppId() { return appId; }
    public void setAppId(String v) { appId = v; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String v) { serviceName = v; }
    public String getMethodName() { return methodName; }
    public void setMethodName(String v) { methodName = v; }
    public Map<String, Object> getParams() { return params; }
    public void setParams(Map<String, Object> v) { params = v; }
}
