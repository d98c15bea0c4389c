/*
 * A developer test form: its toolbar buttons run setup, inspection and service calls for the
 * chatbot integration and write each result as text into one of three fields on the form. Clicks
 * from three toolbars all reach itemClick, which sends the two API buttons to clickApi and
 * clickBizMs and every other key to clickInit. clickApi takes its operation from a combo box that
 * afterBindData fills from the OPERATE enum, with GET_TOKEN left out. clickBizMs builds a dispatch
 * call from form fields, filling defaults for empty ones, and returns the result as JSON.
 */
package kd.ai.cbp.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.cbp.entity.ApiRequest;
import kd.ai.cbp.entity.ChatbotActionEnum;
import kd.ai.cbp.entity.ChatbotSession;
import kd.ai.cbp.entity.InitEntity;
import kd.ai.cbp.entity.ShowBillFormData;
import kd.ai.cbp.entity.SkillGuide;
import kd.ai.cbp.entity.service.OPERATE;
import kd.ai.cbp.model.NumberCardModel;
import kd.ai.cbp.model.ResponseModel;
import kd.ai.cbp.model.SelectsModel;
import kd.ai.cbp.model.UiNameModel;
import kd.ai.cbp.model.UrlModel;
import kd.ai.cbp.util.CbpInfoUtil;
import kd.ai.cbp.util.CbpUtil;
import kd.ai.cbp.util.HttpUtil;
import kd.ai.cbp.util.PropertiesUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.StringUtils;

/**
 * Form plugin with no instance state of its own; each handler reads what it needs from the form
 * model and the request context.
 */
public class TestHelperPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(TestHelperPlugin.class);
    /**
     * Key of the combo field; afterBindData fills it with operation names and clickApi reads the
     * chosen name back.
     */
    private static final String COMBO = "comboField";
    private static final String VERSION = "2023.05.16";
    /**
     * Subscribes this plugin to item clicks on the init, API and business-service toolbars, so a
     * button on any of them calls itemClick.
     */
    @Override
    public void registerListener(EventObject event) {
        Toolbar initToolBar = (Toolbar) getView().getControl("toolbar_init");
        Toolbar apiToolBar = (Toolbar) getView().getControl("toolbar_ai_api");
        Toolbar bizMsToolBar = (Toolbar) getView().getControl("toolbar_biz_ms");

        initToolBar.addItemClickListener(this);
        apiToolBar.addItemClickListener(this);
        bizMsToolBar.addItemClickListener(this);
    }

    /**
     * Loads every OPERATE constant name into the combo; createComboItem drops GET_TOKEN, and
     * setComboEdit selects the first remaining name.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OPERATE[] values = OPERATE.values();
        List<OPERATE> valueList = Arrays.asList(values);
        List<String> list = valueList.stream().map(Enum::name).collect(Collectors.toList());
        setComboEdit(getView(), COMBO, list);
    }

    /**
     * Each branch writes its message to its own field; an init key that clickInit does not handle
     * returns null, which clears tx_init.
     */
    @Override
    public void itemClick(ItemClickEvent clickEvent) {
        final String click = clickEvent.getItemKey();
        String msg = null;
        switch (click) {
            case "bt_ai_api":
                msg = clickApi();
                this.getModel().setValue("tx_ai_api", msg);
                break;
            case "bt_biz_ms":
                msg = clickBizMs();
                this.getModel().setValue("tx_biz_ms", msg);
                break;
            default:
                msg = this.clickInit(click);
                this.getModel().setValue("tx_init", msg);
                break;
        }
    }

    /**
     * Runs the init-toolbar action named by the clicked key and returns the text to show;
     * exceptions from the token and session calls become that text.
     */
    private String clickInit(String click) {
        RequestContext ctx = RequestContext.get();
        String accountId = ctx.getAccountId();
        String tenantId = ctx.getTenantId();
        String msg = null;
        // The app id and private key are read before the switch, so every key pays for these two
        // lookups, even those that do not use them.
        String appId = CbpInfoUtil.getPublicParam("aiappid");
        String appKey =  CbpInfoUtil.getPublicParam("aiprivatekey");
        switch (click) {
            // Deletes the stored xiaok_init configuration for this account and tenant, then the
            // third-party app record numbered chatbot_platform.
            case "bt1":
                CbpUtil.delEntity("xiaok_init", accountId, tenantId);
                // 同时删除三方应用配置
                DeleteServiceHelper.delete("open_3rdapps", new QFilter[]{new QFilter("number", "=", "chatbot_platform")});

                msg = "小K配置信息+三方配置 删除成功";
                // 刷新缓存
                IAppCache cbpCache = AppCache.get("cbp");
                // Clearing the cbp app cache stops later reads from returning the configuration
                // just deleted.
                cbpCache.clear();
                break;
            case "bt2":
                // The version constant is appended with no separator, giving for example
                // "isInit:true" followed directly by the version text.
                msg = "isInit:" + CbpInfoUtil.isInit(accountId, tenantId) + VERSION;
                break;
            case "bt3":
                final String host = CbpInfoUtil.getAIHost();
                try {
                    // The fourth argument is passed as true; a failure is logged at info level and
                    // its message is shown instead of a token.
                    msg = "token:" + CbpInfoUtil.doGetAiToken(host, appId, appKey, true);
                } catch (Exception e) {
                    msg = e.getMessage();
                    logger.info(msg);
                }
                break;
            case "bt4":
                try {
                    // Opens a session with the fixed third argument "aaaaa" using the app id and
                    // key read above.
                    msg = "newSession:" + CbpInfoUtil.newSession(appId, appKey, "aaaaa");
                } catch (Exception e) {
                    msg = e.getMessage();
                    logger.info(msg);
                }
                break;
            // Runs the init routine, then builds one response of each kind (text, selects, number
            // card, URL, UI name) and drives the constructors and accessors of several entity
            // types; msg stays null here, so tx_init is cleared.
            case "bt5":// resp组装测试
                Map<String, Object> map = new HashMap<>(16);
                // 初始化测试
                CbpUtil.clickInitButton(accountId, tenantId, this, this.getModel(), this.getView(), true);

                // 以下开始组装resp测试
                ResponseModel responseModel = ResponseModel.createTextResponse("xxx");
                map.put("textModel", responseModel);

                SelectsModel.SelectItem selectItem = new SelectsModel.SelectItem("yyyy", "dddd");
                SelectsModel selectsModel = new SelectsModel("请选择你的组织身份", Collections.singletonList(selectItem));
                selectsModel.setMatched(true);
                selectsModel.getSelects();
                selectsModel.getTitle();
                responseModel = ResponseModel.createSelectsResponse(selectsModel);
                map.put("selectModel", responseModel);

                NumberCardModel cardModel = new NumberCardModel();
                cardModel.setTitle("xxx"); cardModel.getTitle();
                cardModel.setDesc("xxxx"); cardModel.getDesc();
                NumberCardModel.CardDetail cardDetail = new NumberCardModel.CardDetail();
                cardDetail.setItem("xxx"); cardDetail.getItem();
                cardDetail.setValue("xxxx"); cardDetail.getValue();
                cardModel.setNumeralDetail(Collections.singletonList(cardDetail));
                responseModel = ResponseModel.createNumberCardResponse(cardModel);
                map.put("cardModel", responseModel);

                UrlModel urlModel = new UrlModel();
                urlModel.setUrl(PropertiesUtil.getValue(TestHelperPlugin.class, "TestHelperPlugin.BaiduUrl"));
                urlModel.getUrl();
                urlModel.setContent("点击查看"); urlModel.getContent();
                urlModel.setTitle("请点击："); urlModel.getTitle();
                responseModel = ResponseModel.createUrlResponse(urlModel);
                map.put("urlModel", responseModel);

                List<UiNameModel.SelectItem> items = Collections.singletonList(new UiNameModel.SelectItem("value", "desc"));
                UiNameModel.AppItem appItem = new UiNameModel.AppItem("name", "logo", "desc", items);
                UiNameModel uiNameModel = new UiNameModel("标题", Collections.singletonList(appItem));
                uiNameModel.setTitle("xx"); uiNameModel.getTitle();
                uiNameModel.setValue(Collections.singletonList(appItem));
                responseModel = ResponseModel.createUiNameResponse(uiNameModel);
                map.put("uiModel", responseModel);
                // The URL response's string form becomes the robot name set on the InitEntity
                // below.
                String className = map.get("urlModel").toString();
                assert !map.isEmpty();

                InitEntity initEntity = new InitEntity("11", "11", "11", "11", "11", "11");
                initEntity.setAppId("2");
                initEntity.setAppSecret("2");
                initEntity.setRobotId("2");
                initEntity.setRobotName(className);
                initEntity.setAccountId("2");
                initEntity.setThirdAppId("2");
                initEntity.getAppId(); initEntity.getAppSecret(); initEntity.getRobotId(); initEntity.getRobotName();
                initEntity.getThirdAppId(); initEntity.getThirdPwd(); initEntity.getThirdPwdSecret();

                long time = System.currentTimeMillis();
                SkillGuide skillGuide = new SkillGuide(1L, "1", 1L, 1, 2L, time);
                skillGuide.setGuide("你好"); skillGuide.setSkillId(1L); skillGuide.setCreateTime(time); skillGuide.setCreatorId(1L);
                skillGuide.setReq(0); skillGuide.setId(100L);
                skillGuide.getGuide(); skillGuide.getSkillId(); skillGuide.getCreateTime(); skillGuide.getCreatorId(); skillGuide.getReq(); skillGuide.getId();

                ChatbotActionEnum.fromName("ShowSearchResultForm");
                ChatbotSession chatbotSession = new ChatbotSession();
                chatbotSession.setAppId("11"); chatbotSession.setServerHost("xx"); chatbotSession.setSessionId("xxx"); chatbotSession.setWelcome("xxx");
                chatbotSession.getAppId(); chatbotSession.getServerHost(); chatbotSession.getSessionId(); chatbotSession.getWelcome();

                ShowBillFormData showBill = new ShowBillFormData();
                showBill.setAppId("xx"); showBill.setBillFormId("xx"); showBill.setBillPkId("111");
                showBill.getAppId(); showBill.getBillFormId(); showBill.getBillPkId();

                HashMap<String, Object> param = new HashMap<>();
                param.put("aaa", "bbb");
                CbpInfoUtil.turnStateOfYZJ(true, true);
                // Only getH5Url is guarded; an IOException is logged and the remaining calls still
                // run, while exceptions from the other calls here are not caught.
                try {CbpInfoUtil.getH5Url("TEST", null,null, param);} catch (IOException e ){logger.error(e.getMessage());}
                CbpInfoUtil.getRobotId();
                CbpInfoUtil.syncLicenceAndSave();

                HttpUtil.parseParam("str=123&name=kd");
                break;
            case "bt_biz_ms":
                // 业务服务调用
                ApiRequest apiRequest = new ApiRequest();
                apiRequest.setCloudId("ai");
                apiRequest.setAppId("cbp");
                apiRequest.setServiceName("CosmicUserService");
                apiRequest.setMethodName("doService");
                apiRequest.setParams(null);
                DispatchServiceHelper.invokeBizService(apiRequest.getCloudId(), apiRequest.getAppId(),
                        apiRequest.getServiceName(), apiRequest.getMethodName(), new Object[]{apiRequest.getParams()});
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Sends the selected operation name and the tx_api_param text to CbpService.adminOperate with
     * a third argument of false, and shows the returned string as it is.
     */
    private String clickApi() {
        String operate = (String) this.getModel().getValue(COMBO);
        String param = (String) this.getModel().getValue("tx_api_param");
        return (String) DispatchServiceHelper.invokeBizService("ai", "cbp", "CbpService", "adminOperate",
                new Object[]{operate, param, false});
    }
    /**
     * Builds an ApiRequest from the form's cloud, app, service and method fields and its JSON
     * param text; a bad field type or malformed JSON returns an error message before any call is
     * made.
     */
    private String clickBizMs(){
        ApiRequest apiRequest = new ApiRequest();
        try {
            apiRequest.setCloudId((String) this.getModel().getValue("cloudid"));
            apiRequest.setAppId((String) this.getModel().getValue("appid"));
            apiRequest.setServiceName((String) this.getModel().getValue("servicename"));
            apiRequest.setMethodName((String) this.getModel().getValue("methodname"));
            String paramS = (String) this.getModel().getValue("param");
            // An empty param text becomes an empty map; otherwise the text must be a JSON object,
            // for example {"a":1} gives a map with key a.
            apiRequest.setParams(StringUtils.isEmpty(paramS) ? new HashMap<>() : JSON.parseObject(paramS, new TypeReference<Map<String, Object>>(){}, new Feature[0]));
        }catch (Exception e){
            logger.error("clickBizMs出错了", e);
            return "入参类型错误：" + e.getMessage();
        }
        // Empty fields fall back to defaults: with all four empty the call goes to cloud ai, app
        // cbp, CosmicUserService.doAiCommand.
        final String cloudId = StringUtils.isEmpty(apiRequest.getCloudId())? "ai" : apiRequest.getCloudId();
        final String appId = StringUtils.isEmpty(apiRequest.getAppId())? "cbp" : apiRequest.getAppId();
        final String serviceName = StringUtils.isEmpty(apiRequest.getServiceName())? "CosmicUserService" : apiRequest.getServiceName();
        final String methodName = StringUtils.isEmpty(apiRequest.getMethodName())? "doAiCommand" : apiRequest.getMethodName();
        // The parameter map is passed as the single element of the argument array, and the
        // returned result is serialized to JSON for display.
        CustomApiResult<ResponseModel> customApiResult = (CustomApiResult)DispatchServiceHelper.invokeBizService( cloudId, appId, serviceName, methodName, new Object[]{apiRequest.getParams()});
        return JSON.toJSONString(customApiResult);
    }

    /**
     * Replaces the combo's items and selects the first as the default, so values must leave at
     * least one item after filtering or get(0) throws.
     */
    private void setComboEdit(IFormView view, String comboField, List<String> values) {
        // 填充值
        List<ComboItem> comboItem = createComboItem(values);
        ComboEdit comboEdit = (ComboEdit)view.getControl(comboField);
        comboEdit.setComboItems(comboItem);
        // 设置默认值 第一个值
        final ComboItem c = comboItem.get(0);
        this.getModel().setValue(comboField, c.getValue());
    }
    /**
     * Makes one ComboItem per name, using the name as both caption and value; GET_TOKEN is
     * filtered out, so the list can be shorter than the input.
     */
    private List<ComboItem> createComboItem(List<String> values) {
        List<ComboItem> list = new ArrayList<>(values.size());
        for (String item: values) {
            final ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(item));
            comboItem.setValue(item);
            // 排除 GET_TOKEN
            if (!OPERATE.GET_TOKEN.name().equals(item)) {
                list.add(comboItem);
            }
        }
        return list;
    }
}
