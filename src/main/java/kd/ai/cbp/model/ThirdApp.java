/*
 * Settings of a third-party app: an endpoint url and host plus an app id, secret and key, all set
 * once in the constructor and read only through getters.
 */
package kd.ai.cbp.model;

// 第三方应用配置（cbp_info的info字段）
public class ThirdApp {
    private String url, host, appId, appSecret, appKey;

    public ThirdApp(String url, String host, String appId, String appSecret, String appKey) {
        this.url = url; this.host = host; this.appId = appId;
        this.appSecret = appSecret; this.appKey = appKey;
    }

    public String getUrl() { return url; }
    public String getHost() { return host; }
    public String getAppId() { return appId; }
    public String getAppSecret() { return appSecret; }
    public String getAppKey() { return appKey; }
}
