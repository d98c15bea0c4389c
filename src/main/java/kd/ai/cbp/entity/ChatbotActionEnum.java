/*
 * Lists the actions a chatbot control event can request, and maps an event name to one of them by
 * case-insensitive name match.
 */
package kd.ai.cbp.entity;

public enum ChatbotActionEnum {
    //新建对话机器人会话
    NewChatbotSession,
    //显示业务列表查询结果
    ShowSearchResultForm,
    //判断是否需要显示新界面（不兼容旧版侧拉界面）
    isNewPortal,
    //显示单据结果
    ShowBillForm,
    //获取java调用科大讯飞对接信息
    getXunfeiInfo
    ;
    //此处定义其他Action

    public static ChatbotActionEnum fromName(String name) {
        for (ChatbotActionEnum e : ChatbotActionEnum.values()) {
            if (e.name().equalsIgnoreCase(name)) {
                return e;
            }
        }
        // Unknown or null names give null, which callers treat as no action.
        return null;
    }
}
