/*
 * Runs the chat-platform initialization screen. clickInitButton first checks a one-minute
 * timestamp in the "cbp" app cache and takes a distributed lock, so that two runs do not overlap.
 * It then calls doInit and fillData in that order. doInit posts the init parameters to the
 * platform, stores the returned app credentials, and raises each failure as a KDBizException,
 * either with code 101, 102 or 103 or with the server's own message. fillData reads the newest
 * xiaok_init row for the current account and tenant and fills and locks the form. delEntity and
 * buildErr are standalone helpers.
 */
package kd.ai.cbp.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.ai.cbp.entity.InitResult;
import kd.ai.cbp.entity.tem.InitResultData;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * 对话平台初始化工具类
 *
 */
public class CbpUtil {

    private static final Log logger = LogFactory.getLog(CbpUtil.class);

    /**
     * Form field keys used by fillData both to write values and to disable the same fields
     * afterwards.
     */
    private static final String FORM_APP_ID = "appid";
    private static final String FORM_APP_SECRET = "appsecret";
    private static final String FORM_APP_SERVER = "serverurl";
    private static final String THIRD_APP_ID = "thirdappid";

    /**
     * Removes every row of the given entity whose accountId and tenantId both match; rows matching
     * only one of the two are kept.
     */
    public static void delEntity(String entityName, String accountId, String tenantId) {
        DeleteServiceHelper.delete(entityName, new QFilter[]{
                new QFilter("accountId", "=", accountId),
                new QFilter("tenantId", "=", tenantId)});
    }

    /**
     * 初始化
     * @param accountId
     * @param tenantId
     * @param initPlugin
     * @param model
     * @param view
     * @param ifTest
     */
    public static void clickInitButton(String accountId, String tenantId, AbstractFormPlugin initPlugin, IDataModel model, IFormView view, boolean ifTest) {
        // Shared application cache for the "cbp" app; the "last_init_ing_time" entry holds a start
        // time in epoch milliseconds.
        IAppCache cbpCache = AppCache.get("cbp");
        Long lastInitIngTime = cbpCache.get("last_init_ing_time", Long.class);
        // An init counts as running only if a timestamp exists and is under 60000 ms old; a stamp
        // written 30 s ago blocks this call, one written 90 s ago does not.
        boolean isDoing = null != lastInitIngTime && (System.currentTimeMillis() - lastInitIngTime) < 60000L;
        if (isDoing) {//小于1分钟 说明有线程在处理
            String tips = "其他线程的异步初始化进行中，请刷新页面重新点击初始化.";
            logger.info(tips);
            view.showMessage(tips);
            return;
        }
        // Non-blocking distributed lock; try-with-resources releases it on every exit path, and if
        // tryLock fails nothing is shown to the user.
        try (DLock dLock = DLock.create(CbpInfoUtil.getAppLockKey("init.lock")).fastMode()) {
            if (dLock.tryLock()) {
                // The cache is read again under the lock, because another caller may have changed
                // the timestamp between the first check and acquiring the lock.
                lastInitIngTime = cbpCache.get("last_init_ing_time", Long.class);
                isDoing = null != lastInitIngTime && (System.currentTimeMillis() - lastInitIngTime) < 60000L;
                if (!isDoing) {
                    try {
                        // Empties the whole "cbp" cache, including the timestamp entry, before the
                        // new init runs.
                        cbpCache.clear();
                        String rsTip = doInit(accountId, tenantId, ifTest);
                        view.showMessage(rsTip);
                        // Runs only after doInit returns, so the form is refreshed from the row
                        // doInit just inserted.
                        fillData(initPlugin, model, view);
                    } catch (KDBizException ex) {
                        // Business errors from doInit or fillData reach the user, with the
                        // exception class name as the dialog title.
                        view.showErrMessage(ex.getClass().toString(), ex.getMessage());
                    }
                } else {
                    String tips = "其他线程的异步初始化进行中，请刷新页面重新点击初始化.";
                    logger.info(tips);
                    view.showMessage(tips);
                }
            }
        }catch (Exception e){
            logger.error("clickInitButton err", e);
        }
    }

    /**
     * 手动初始化
     * @param accountId
     * @param tenantId
     * @param ifTest
     */
    public static String doInit(String accountId, String tenantId,boolean ifTest){
        logger.info("初始化开始：没有初始化");
        //删除已有的第三方应用
        DeleteServiceHelper.delete("open_3rdapps",
                new QFilter[]{new QFilter("number", "=", "chatbot_platform")});
        // Init URL, request parameters and AI host come from CbpInfoUtil; host is used only in
        // error text.
        String url = CbpInfoUtil.getInitUrl();
        Map<String, String> paramMap = CbpInfoUtil.getParamMap();
        String host = CbpInfoUtil.getAIHost();
        // Starts as "" so that the catch-all message below can print it even when the POST itself
        // throws.
        String result="";
        try {

            // With ifTest set, no request is sent; the empty result then fails the check below
            // with code 101.
            result =  ifTest? "": HttpUtil.postByJson(url, JSON.toJSONString(paramMap), null);

            if (StringUtils.isEmpty(result)) {
                String tips = String.format(ResManager.loadKDString("初始化失败，无法访问对话平台（%s），请联系企业网络管理员协助解决。", "InitPlugin_6",
                        "ai-cbp-plugin", new Object[0]), host);
                throw new KDBizException(new ErrorCode("101", tips), new Object[0]);
            }
            InitResult initResult = JSONUtils.cast(result, InitResult.class, true);
            // Any non-zero code from the platform becomes a KDBizException carrying the platform's
            // msg text.
            if (initResult.getCode() != 0) {
                String errMsg = initResult.getMsg();
                throw new KDBizException(errMsg);
            }
            InitResultData data = initResult.getData();
            String rsTip =  initResult.getMsg();
            // With no data, the message is still returned but nothing is stored locally.
            if (data != null) {
                // Stores the init record under the caller's account and tenant, then saves the AI
                // host, appId and appSecret as public parameters.
                CbpInfoUtil.insertInitRecord("xiaok_init", data, accountId, tenantId);
                CbpInfoUtil.insertPublicParam(CbpInfoUtil.getAIHost(), data.getAppId(), data.getAppSecret());
            }
            return rsTip;

        } catch (IOException e) {
            // An IOException raised inside the try maps to code 102, with the same
            // unreachable-platform text as 101.
            String errMsg = String.format(ResManager.loadKDString("初始化失败，无法访问对话平台（%s），请联系企业网络管理员协助解决。", "InitPlugin_6",
                    "ai-cbp-plugin", new Object[0]), host);
            throw new KDBizException(new ErrorCode("102", errMsg), new Object[0]);
        } catch (KDBizException e) {
            // Rethrown as is, so 101 and the platform's own error keep their code and text rather
            // than being wrapped as 103.
            throw e;
        }catch (Exception ex){
            // Code 103 carries the exception text plus the request URL and the raw response,
            // separated by a divider line.
            String tips = ex.getMessage() + "\r\n====================\r\n request:" + url + " return:" + result;
            logger.error(tips, ex);
            throw new KDBizException(new ErrorCode("103", tips), new Object[0]);
        }
    }

    /**
     * 加载界面正常数据
     * @param initPlugin
     * @param model
     * @param view
     */
    public static void fillData(AbstractFormPlugin initPlugin, IDataModel model, IFormView view) {
        // Account and tenant come from the current request context, not from the arguments that
        // were passed to doInit.
        RequestContext ctx = RequestContext.get();
        String accountId = ctx.getAccountId();
        String tenantId = ctx.getTenantId();
        DynamicObjectCollection objs = null;
        try {
            objs = QueryServiceHelper.query("xiaok_init",
                    "accountId,tenantId,clients,robotName,robotstatus,formatedCreateTime",
                    new QFilter[]{new QFilter("accountId", "=", accountId),
                            new QFilter("tenantId", "=", tenantId)});
        }catch (Exception e){
            view.showMessage(ResManager.loadKDString("请先部署AI服务云", "InitPlugin_5",
                    "ai-cbp-plugin", new Object[0]));
            return;
        }
        Container flexPanel = initPlugin.getControl("flexpanelap");
        Container flexPanel1 = initPlugin.getControl("flexpanelap1");
        Container flexPanel2 = initPlugin.getControl("flexpanelap2");

        // No init record: status shows not initialized and all three panels are collapsed.
        if (null == objs || objs.isEmpty()) {
            model.setValue("robotstatus", ResManager.loadKDString("未初始化", "InitPlugin_3",
                    "ai-cbp-plugin", new Object[0]));
            flexPanel.setCollapse(true);
            flexPanel1.setCollapse(true);
            flexPanel2.setCollapse(true);
        } else {
            // The last row returned is taken as the current record, with no sort order applied in
            // the query.
            DynamicObject dyObject = objs.get(objs.size() - 1);
            model.setValue("robotname", dyObject.getString("robotName"));
            model.setValue("robotstatus", ResManager.loadKDString("已初始化", "InitPlugin_2",
                    "ai-cbp-plugin", new Object[0]));
            String clients = dyObject.getString("clients");
            // An empty clients value shows the default web-client label instead.
            clients = StringUtils.isEmpty(clients) ? ResManager.loadKDString("苍穹web端", "InitPlugin_4",
                    "ai-cbp-plugin", new Object[0]) : clients;
            model.setValue("clients", clients);
            model.setValue("formatedcreatetime", dyObject.get("formatedCreateTime"));
            model.setValue(FORM_APP_ID, CbpInfoUtil.getPublicParam("aiappid"));
            // Both secrets are always shown masked; only appid and server are read back from the
            // public parameters.
            model.setValue(FORM_APP_SECRET, "******");
            model.setValue(FORM_APP_SERVER, CbpInfoUtil.getPublicParam("aiserver"));
            model.setValue(THIRD_APP_ID, "chatbot_platform");
            model.setValue("thirdpwd", "******");
            // Once initialized, the init button is disabled, and the cancel button is hidden when
            // the form was opened with a cancel_close parameter.
            view.setEnable(Boolean.FALSE, new String[]{"init_button"});
            Object o = view.getFormShowParameter().getCustomParam("cancel_close");
            if(null != o){
                view.setVisible(Boolean.FALSE, new String[]{"cancel_button"});
            }
            flexPanel.setCollapse(false);
            flexPanel1.setCollapse(false);
            flexPanel2.setCollapse(false);
        }
        // Runs in both branches, so the display fields stay read-only whether or not a record
        // exists.
        view.setEnable(Boolean.FALSE, new String[]{"robotname", "robotstatus", "clients",
                "formatedcreatetime", FORM_APP_SERVER, FORM_APP_ID, FORM_APP_SECRET, THIRD_APP_ID, "thirdpwd"});

    }

    /**
     * 构造错误返回信息
     * @param code
     * @param msg
     * @return
     */
    public static String buildErr(int code, String msg) {
        // Produces a JSON object with code, the current request's traceId and msg; for example
        // buildErr(500, "x") gives those three keys, with 500 and "x" as code and msg.
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("traceId", RequestContext.get().getTraceId());
        map.put("msg", msg);
        return JSON.toJSONString(map);
    }
}
