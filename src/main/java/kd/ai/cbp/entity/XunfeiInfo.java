/*
 * Plain bean with two strings: an app id and a wss auth URL.
 */
package kd.ai.cbp.entity;

// 科大讯飞对接信息
public class XunfeiInfo {
    private String appId, authWssUrl;

    public String getAppId() { return appId; }
    public void setAppId(String v) { appId = v; }
    public String getAuthWssUrl() { return authWssUrl; }
    public void setAuthWssUrl(String v) { authWssUrl = v; }
}
