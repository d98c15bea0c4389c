/*
 * Maps a chatbot control event to its action. execute switches on the ChatbotActionEnum, parses
 * the event's JSON argument where one is needed, and either returns data for the control or opens
 * a form in a new tab and returns null. Sessions are built from the aiappid, aiprivatekey and
 * aiserver public params, so those must already be stored through CbpInfoUtil.insertPublicParam.
 */
package kd.ai.cbp.webk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import kd.ai.cbp.entity.ChatbotActionEnum;
import kd.ai.cbp.entity.ChatbotSession;
import kd.ai.cbp.entity.ShowBillFormData;
import kd.ai.cbp.util.CbpInfoUtil;
import kd.ai.cbp.util.ThirdAppUtil;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 执行小K控件事件对应的动作
 */
public class ChatbotActionExecutor {

    /**
     * @return 发回控件的数据，没有则为null
     */
    public static Object execute(IFormView view, ChatbotActionEnum action, String eventArgs) throws IOException {
        // A malformed argument throws from the JSON parse before any form opens; actions without a
        // case fall to default and return null.
        switch (action) {
            case NewChatbotSession:
                return newChatbotSession();
            case ShowSearchResultForm:
                showSearchResultForm(view, JSON.parseObject(eventArgs));
                return null;
            case isNewPortal:
                // 新版小K在独立的xiaok页面中，旧版在门户侧拉面板中
                return "xiaok".equals(view.getFormShowParameter().getFormId());
            case ShowBillForm:
                showBillForm(view, JSON.parseObject(eventArgs, ShowBillFormData.class));
                return null;
            case getXunfeiInfo:
                return ThirdAppUtil.getXFYunAuthWssUrl();
            default:
                return null;
        }
    }

    /**
     * Creates a session for the current user; the host reported to the control is the stored
     * aiserver param, while the request itself goes to the host from properties.
     */
    private static ChatbotSession newChatbotSession() throws IOException {
        String appId = CbpInfoUtil.getPublicParam("aiappid");
        // The user id is passed as text.
        JSONObject data = CbpInfoUtil.newSession(appId, CbpInfoUtil.getPublicParam("aiprivatekey"),
                String.valueOf(RequestContext.get().getCurrUserId()));
        ChatbotSession session = new ChatbotSession();
        session.setAppId(appId);
        session.setServerHost(CbpInfoUtil.getPublicParam("aiserver"));
        session.setSessionId(data.getString("sessionId"));
        session.setWelcome(data.getString("welcome"));
        return session;
    }

    /**
     * 新页签打开业务列表，参数形如 {"billFormId":"实体","filter":{"字段":"值"}}
     */
    private static void showSearchResultForm(IFormView view, JSONObject args) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(args.getString("billFormId"));
        QFilter filter = null;
        // Each filter entry becomes field = value, and the entries are ANDed:
        // {"number":"A01","status":"C"} gives number = A01 and status = C. An empty filter object
        // leaves filter null, so no filter applies; a missing filter key makes getJSONObject
        // return null and the loop throw.
        for (Map.Entry<String, Object> entry : args.getJSONObject("filter").entrySet()) {
            QFilter f = new QFilter(entry.getKey(), "=", entry.getValue());
            filter = filter == null ? f : filter.and(f);
        }
        showParameter.setFilter(filter);
        showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        view.showForm(showParameter);
    }

    /**
     * 新页签查看单据
     */
    private static void showBillForm(IFormView view, ShowBillFormData data) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(data.getBillFormId());
        showParameter.setPkId(data.getBillPkId());
        // VIEW opens the record in view mode rather than for editing.
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        view.showForm(showParameter);
    }
}
