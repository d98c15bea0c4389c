/*
 * Operations offered for the chatbot platform: fetching a token and creating a session.
 */
package kd.ai.cbp.entity.service;

public enum OPERATE {
    //获取对话平台token
    GET_TOKEN,
    //新建会话
    NEW_SESSION
}
