/*
 * Portal form plugin that hosts the chatbot in a side panel. After new data is created it opens
 * the xiaok form inside the panel. After binding, it shows the panel only for zh_CN users when the
 * cbp app exists and initialization succeeds, and it caches that decision per page. Custom events
 * from the panel are mapped to an action and run through the executor, and a non-null result is
 * pushed back to the same control.
 */
package kd.ai.cbp.plugin;

import java.util.EventObject;

import kd.ai.cbp.entity.ChatbotActionEnum;
import kd.ai.cbp.util.InitUtil;
import kd.ai.cbp.webk.ChatbotActionExecutor;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 门户聊天机器人
 */
public class PortalPlugin extends AbstractFormPlugin {

    /**
     * Key shared by the side-panel container, the custom control that receives data, and the
     * source of custom events.
     */
    private final static String FLEX_XIAOK = "xiaok_flexpanelap";

    private static String APP_NUMBER_CBP = "cbp";
    private static Log log = LogFactory.getLog(PortalPlugin.class);

    /**
     * 数据绑定完成事件
     */
    @Override
    public void afterBindData(EventObject e) {
        setChatbotVisible();
    }

    /**
     * 侧拉面板是否隐藏
     */
    private void setChatbotVisible() {
        //智能助手
        try {

            getView().setVisible(isShowXiaoK(), FLEX_XIAOK);
        } catch (Exception e) {
            log.error("控件小K初始化异常：" + e.getMessage(), e);
            // If deciding visibility throws, the panel is disabled rather than left active.
            getView().setEnable(false, FLEX_XIAOK);
        }

    }

    // 侧拉面板触发事件
    public void customEvent(CustomEventArgs e) {
        String key = e.getKey();
        String eventArgs = e.getEventArgs();
        String eventName = e.getEventName();
        // Events from other controls are ignored.
        if (key.equals(FLEX_XIAOK)) {
            chatbotCustomEvent(eventName, eventArgs);
        }

    }

    /**
     * 执行小K事件对应的动作，并将结果发回控件
     */
    private void chatbotCustomEvent(String eventName, String eventArgs) {
        try {
            ChatbotActionEnum action = ChatbotActionEnum.fromName(eventName);
            // Event names that match no enum constant are ignored.
            if(action!=null) {
                Object resp = ChatbotActionExecutor.execute(getView(), action, eventArgs);
                // A null result from the executor means nothing is sent back to the control.
                if (resp != null) {
                    sendToChatbotCtrl(resp);
                }
            }
        } catch (Exception ex) {
            String msg = CommonUtil.getStackTrace(ex);
            log.error("PortalPlugin:对话机器人小K遇到问题：" + msg);
            // The full stack trace is shown to the user as the message text.
            this.getView().showErrMessage(msg,
                    ResManager.loadKDString("PortalPlugin:对话机器人小K遇到问题", "WebChatbotPlugin_0", "ai-cbp-plugin", new Object[0]));
        }
    }

    /**
     * 将数据发给chatbot控件
     */
    private void sendToChatbotCtrl(Object resp) {
        CustomControl ctrl = this.getControl(FLEX_XIAOK);
        if (ctrl != null) {
            ctrl.setData(resp);
        }

    }

    /**
     * 是否展示小K
     */
    private boolean isShowXiaoK() {
        // 语言是不是中文
        if (!Lang.zh_CN.equals(RequestContext.get().getLang())) {
            // Only the zh_CN language shows the chatbot; other languages skip initialization
            // entirely.
            return false;
        }
        // 是否存在应用
        if (AppMetadataCache.getAppInfo(APP_NUMBER_CBP) == null) {
            log.info("没有应用cbp，不显示小k");
            return false;
        }
        // 是否有缓存数据，有则直接返回
        String cacheId = "portal.chatbot.can.show";
        String value = getPageCache().get(cacheId);
        // The page cache holds the decision as a string, so initialization runs once per page, and
        // a stored false is returned without retrying.
        if (value != null && !value.isEmpty()) {
            return Boolean.parseBoolean(value);
        }
        // 执行初始化操作并缓存结果
        String accountId = RequestContext.get().getAccountId();
        String tenantId = RequestContext.get().getTenantId();
        // Initialization is tied to the current account and tenant, and its boolean result becomes
        // the visibility decision.
        boolean init = InitUtil.getThenDoInit(accountId, tenantId, false);
        getPageCache().put(cacheId, String.valueOf(init));
        return init;
    }

    /**
     * 在侧拉面板中打开小K页面
     */
    @Override
    public void afterCreateNewData(EventObject e) {

        Container flexPanel = this.getControl(FLEX_XIAOK);
        // Opens the xiaok form in view mode inside the panel, only if the panel control exists on
        // this form.
        if (flexPanel != null) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setFormId("xiaok");
            showParameter.getOpenStyle().setTargetKey(FLEX_XIAOK);
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            this.getView().showForm(showParameter);
        }
    }

}
