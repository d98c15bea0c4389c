/*
 * Reply envelope for platform initialization: a code of 0 means success, msg carries the text, and
 * data holds the assigned app and robot as InitResultData.
 */
package kd.ai.cbp.entity;

import kd.ai.cbp.entity.tem.InitResultData;

// 对话平台初始化应答，code为0表示成功
public class InitResult {
    private int code;
    private String msg;
    private InitResultData data;

    public int getCode() { return code; }
    public void setCode(int v) { code = v; }
    public String getMsg() { return msg; }
    public void setMsg(String v) { msg = v; }
    public InitResultData getData() { return data; }
    public void setData(InitResultData v) { data = v; }
}
