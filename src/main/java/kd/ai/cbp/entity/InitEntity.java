/*
 * Bean holding initialization details: app id and secret, robot id and name, and the third-party
 * password values.
 */
package kd.ai.cbp.entity;

// 初始化信息
public class InitEntity {
    /**
     * The constructor leaves accountId and thirdAppId null until their setters run; accountId has
     * a setter but no getter, and thirdPwd and thirdPwdSecret have getters only, so they can be
     * set only in the constructor.
     */
    private String accountId, appId, appSecret, robotId, robotName, thirdAppId, thirdPwd, thirdPwdSecret;

    public InitEntity(String appId, String appSecret, String robotId, String robotName, String thirdPwd, String thirdPwdSecret) {
        this.appId = appId; this.appSecret = appSecret; this.robotId = robotId; this.robotName = robotName;
        this.thirdPwd = thirdPwd; this.thirdPwdSecret = thirdPwdSecret;
    }

    public void setAccountId(String v) { accountId = v; }
    public String getAppId() { return appId; }
    public void setAppId(String v) { appId = v; }
    public String getAppSecret() { return appSecret; }
    public void setAppSecret(String v) { appSecret = v; }
    public String getRobotId() { return robotId; }
    public void setRobotId(String v) { robotId = v; }
    public String getRobotName() { return robotName; }
    public void setRobotName(String v) { robotName = v; }
    public String getThirdAppId() { return thirdAppId; }
    public void setThirdAppId(String v) { thirdAppId = v; }
    public String getThirdPwd() { return thirdPwd; }
    public String getThirdPwdSecret() { return thirdPwdSecret; }
}
