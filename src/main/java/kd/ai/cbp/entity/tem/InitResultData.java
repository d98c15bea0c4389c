/*
 * Data part of the init reply: app id and secret, robot id and name, and a clients string;
 * CbpInfoUtil.insertInitRecord copies everything except the secret into a record.
 */
package kd.ai.cbp.entity.tem;

// 初始化应答数据：对话平台分配的应用与机器人
public class InitResultData {
    private String appId, appSecret, robotId, robotName, clients;

    public String getAppId() { return appId; }
    public void setAppId(String v) { appId = v; }
    public String getAppSecret() { return appSecret; }
    public void setAppSecret(String v) { appSecret = v; }
    public String getRobotId() { return robotId; }
    public void setRobotId(String v) { robotId = v; }
    public String getRobotName() { return robotName; }
    public void setRobotName(String v) { robotName = v; }
    public String getClients() { return clients; }
    public void setClients(String v) { clients = v; }
}
