/*
 * Mutable bean for a newly created chat session; ChatbotActionExecutor fills it from the public
 * params and the platform's session reply, then returns it to the chatbot control.
 */
package kd.ai.cbp.entity;

// 对话平台新建的会话
public class ChatbotSession {
    private String appId, serverHost, sessionId, welcome;

    public String getAppId() { return appId; }
    public void setAppId(String v) { appId = v; }
    public String getServerHost() { return serverHost; }
    public void setServerHost(String v) { serverHost = v; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String v) { sessionId = v; }
    public String getWelcome() { return welcome; }
    public void setWelcome(String v) { welcome = v; }
}
