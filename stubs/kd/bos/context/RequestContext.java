// Stand-in for the host platform: the current request's user, language, account, tenant and calling third app.
package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

/**
 * One context with fixed starting values, shared by every thread and caller, where the platform
 * binds a context to each request.
 */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private final String traceId = UUID.randomUUID().toString();
    private long currUserId = 1L;
    private Lang lang = Lang.zh_CN;
    private String accountId = "1001";
    private String tenantId = "cbp_tenant";
    private String api3rdAppId;

    public static RequestContext get() { return CURRENT; }
    public String getTraceId() { return traceId; }
    public long getCurrUserId() { return currUserId; }
    public void setCurrUserId(long currUserId) { this.currUserId = currUserId; }
    public Lang getLang() { return lang; }
    public void setLang(Lang lang) { this.lang = lang; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getApi3rdAppId() { return api3rdAppId; }
    public void setApi3rdAppId(String api3rdAppId) { this.api3rdAppId = api3rdAppId; }
}
