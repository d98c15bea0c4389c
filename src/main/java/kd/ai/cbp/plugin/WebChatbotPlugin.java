/*
 * A form plugin that hosts the chatbot custom control xiaok_self and relays events between it and
 * ChatbotActionExecutor. afterCreateNewData tells the control whether to fit the browser width;
 * afterBindData shows the control only when isShowChatbotCtrl allows it and closes the form when
 * the form is the xiaok page itself. isShowChatbotCtrl requires Simplified Chinese and an
 * installed cbp app, and stores the init result in the page cache. Responses from the executor are
 * sent back to the control, and failures are shown on the parent view.
 */
package kd.ai.cbp.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.ai.cbp.entity.ChatbotActionEnum;
import kd.ai.cbp.util.InitUtil;
import kd.ai.cbp.webk.ChatbotActionExecutor;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class WebChatbotPlugin extends AbstractFormPlugin {

    private static Log log = LogFactory.getLog(WebChatbotPlugin.class);
    private static String APP_NUMBER_CBP = "cbp";

    /**
     * Key of the chatbot custom control; it is protected so a subclass can point this plugin at
     * another control.
     */
    protected String getSelfControl() {
        return "xiaok_self";
    }

    protected String getSelfMeta() {
        return "xiaok";
    }

    /**
     * adaptWindow becomes true when the form was opened with an adaptWindow custom parameter
     * holding any non-null value, including the text false.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        //弹窗打开控件自适应浏览器宽度
        Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
        boolean adaptWindow = false;
        if (null !=map && !map.isEmpty()){
            adaptWindow = map.get("adaptWindow") != null;
        }

        CustomControl customControl = this.getControl(getSelfControl());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("adaptWindow", adaptWindow);
        customControl.setData(jsonObject);
    }

    @Override
    public void afterBindData(EventObject e) {
        this.setChatbotVisible();
    }

    /**
     * Hides or shows the control; any exception is logged so loading the form still finishes.
     */
    private void setChatbotVisible() {
        try {
            this.getView().setVisible(isShowChatbotCtrl(), getSelfControl());
            // The second check reads the page cache when the first stored a result; the form
            // closes only when its entity type is the xiaok page, so a host page just hides the
            // control.
            if (!isShowChatbotCtrl() && this.getModel().getDataEntityType().getName().equals(getSelfMeta())) {
                this.getView().close();
            }
        } catch (Exception e) {
            log.error("控件小K初始化异常："+e.getMessage(), e);
        }
    }

    /**
     * Events from other controls are ignored; the control's event name selects the chatbot action
     * and its arguments are passed through unchanged.
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        String key = e.getKey();
        String eventArgs = e.getEventArgs();
        String eventName = e.getEventName();

        if (key.equals(getSelfControl())) {
            this.chatbotCustomEvent(eventName, eventArgs);
        }
    }

    private void sendCustom(Object obj) {
        CustomControl ctrl = this.getControl(getSelfControl());
        if (ctrl != null) {
            //发送前端 从而继续交互
            ctrl.setData(obj);
        }
    }

    /**
     * Event names with no matching action and null responses do nothing; a non-null response is
     * pushed to the control so the conversation can continue.
     */
    private void chatbotCustomEvent(String eventName, String eventArgs) {
        try {
            ChatbotActionEnum action = ChatbotActionEnum.fromName(eventName);
            if (action != null) {
                Object resp = ChatbotActionExecutor.execute(this.getView(), action, eventArgs);
                if (resp !=null) {
                    //发送前端 从而继续交互
                    CustomControl ctrl = this.getControl(getSelfControl());
                    if (ctrl != null) {
                        ctrl.setData(resp);
                    }
                }
            }
        } catch (Exception ex) {
            // The full stack trace is logged and shown as the error text; without a parent view
            // the error is only logged.
            String msg = CommonUtil.getStackTrace(ex);
            log.error("小K点击异常：" + msg);
            //小K会话异常，页面提示信息
            IFormView parentView = this.getView().getParentView();
            if(null != parentView){
                this.getView().getParentView().showErrMessage(msg, ResManager.loadKDString("小K遇到问题", "WebChatbotPlugin_0", "ai-cbp-plugin", new Object[0]));
                // The message is raised on the parent view, so that view's pending actions are
                // sent to the client explicitly.
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    /**
     * Returns false for any language other than Simplified Chinese, when the cbp app is absent, or
     * when the init check throws.
     */
    private boolean isShowChatbotCtrl() {
        if (!Lang.zh_CN.equals(RequestContext.get().getLang())) {
            return false;
        }

        AppInfo cbpInfo = getAppInfo(APP_NUMBER_CBP);
        if (cbpInfo == null) {
            log.info("没有应用cbp，不显示小k");
            return false;
        }

        // Only the init result is cached for the page; the language and app checks run on every
        // call.
        String cacheId = "portal.chatbot.can.show";
        String value = this.getPageCache().get(cacheId);
        try {
            if (value != null && !value.isEmpty()) {
                return Boolean.parseBoolean(value);
            }
            String accountId = RequestContext.get().getAccountId();
            String tenantId = RequestContext.get().getTenantId();
            // The boolean is stored as "true" or "false", which Boolean.parseBoolean reads back on
            // later calls.
            boolean init = InitUtil.getThenDoInit(accountId, tenantId, false);
            this.getPageCache().put(cacheId, String.valueOf(init));
            return init;
        } catch (Exception e) {
            log.warn("调用CbpInfoUtil的接口异常：" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * A lookup failure is logged and returns null, which the caller treats the same as an absent
     * app.
     */
    private AppInfo getAppInfo(String appId) {
        try {
            return AppMetadataCache.getAppInfo(appId);
        } catch (Exception e) {
            log.info( e.getMessage());
            return null;
        }
    }
}
