/*
 * Exposes one OpenAPI POST endpoint that forwards a request to a named business microservice and
 * returns its result as JSON. A call must pass three checks in order. The current user must hold
 * the cbp app, the params must carry a fresh and valid SHA-256 signature, and the calling
 * third-party app must have the number chatbot_platform. Only then is the service invoked through
 * the dispatch helper.
 */
package kd.ai.cbp.plugin;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.math.BigInteger;
import java.util.Map;

import kd.ai.cbp.entity.ApiRequest;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;

@ApiController(value = "cbp", desc = "cbp使用api2.0代理对话平台对苍穹微服务的调用")
public class AIApiV2 {

    private static final Log logger = LogFactory.getLog(AIApiV2.class);

    /**
     * Allowed clock skew for the request timestamp in milliseconds (300000 ms is five minutes),
     * applied in both directions.
     */
    private static final long SIGN_VALID_TIME = 300000L;


    @ApiPostMapping("/doService")
    public CustomApiResult<@ApiResponseBody(value = "返回参数",
            example = "Object:ApiResult") String> doService(
            @ApiRequestBody("api2.0入参") ApiRequest apiRequest)
            throws KDBizException {

        if (checkPrivileges()) {
            // The && short-circuits, so the third-party app lookup runs only after the signature
            // has passed; failing either check gives code -4.
            if(verifySign(apiRequest.getParams()) && verifyThirdApp()) {
                RequestContext ctx = RequestContext.get();
                long userId = ctx.getCurrUserId();
                long time = System.currentTimeMillis();
                logger.info("用户({}) api 2.0接口入参：{}", userId, JSON.toJSONString(apiRequest));
                try {
                    // Callers may omit the method name, in which case the service is invoked
                    // through doAiCommand.
                    String methodName = StringUtils.isEmpty(apiRequest.getMethodName()) ? "doAiCommand" : apiRequest.getMethodName();
                    // The whole params map, signature fields included, is passed as the single
                    // argument, and the returned object is serialized with fastjson before being
                    // wrapped as success.
                    Object resultData = DispatchServiceHelper.invokeBizService(apiRequest.getCloudId(), apiRequest.getAppId(),
                            apiRequest.getServiceName(), methodName, new Object[]{apiRequest.getParams()});
                    logger.info("用户({})执行调用 {} 耗时：{}", userId, apiRequest.getServiceName(), System.currentTimeMillis() - time);
                    return CustomApiResult.success(JSON.toJSONString(resultData));
                } catch (Exception e) {
                    logger.error("cbp执行调用异常", e);
                    // Any failure in dispatch or serialization is logged with its stack and
                    // rethrown as a business exception carrying only the message.
                    throw new KDBizException("调用异常，请查看日志排查问题:" + e.getMessage());
                }
            }
            else{
                return CustomApiResult.fail("-4", ResManager.loadKDString("该OpenApi只接受对话机器人的请求，不允许其他端请求", "AIApiV2_1",
                        "ai-cbp-plugin", new Object[0]));
            }
        }
        // Reached only when the user lacks the cbp app permission, so the signature is never
        // checked in that case.
        return CustomApiResult.fail("-3", ResManager.loadKDString("该用户没有对话机器人应用权限，请联系系统管理员", "AIApiV2_0", "ai-cbp-plugin", new Object[0]));
    }

    private boolean checkPrivileges() {
        Long userId = RequestContext.get().getCurrUserId();
        String appId = "cbp";
        return PermissionServiceHelper.checkUserBizApp(userId, appId);
    }

    private static boolean verifySign(Map<String, Object> params) {
        // All three keys must be present; a null map or a missing key fails without further
        // checks.
        if (params != null &&
                params.containsKey("timestamp") &&
                params.containsKey("signature")&&
                params.containsKey("bizSysNum"))
        {
            String ts = (String)params.get("timestamp");
            long timestamp = 0;
            try{
                timestamp = Long.parseLong(ts);
            }
            catch (NumberFormatException e){
                logger.info("请求doService验证加签失败，时间戳格式不正确！");
                return false;
            }
            long currentTime = System.currentTimeMillis();
            // Math.abs rejects timestamps too far in the future as well as the past; for example,
            // one 400000 ms from now fails while one 200000 ms away passes.
            if (Math.abs(currentTime - timestamp) > SIGN_VALID_TIME) {
                logger.info("请求doService验证加签失败，时间戳超出5分钟有效期！");
                return false;
            }
            String signature = (String)params.get("signature");
            String bizSysNum = (String)params.get("bizSysNum");
            // The expected signature is the lowercase hex SHA-256 of bizSysNum followed by the raw
            // timestamp string, so bizSysNum A with timestamp 1000 hashes the text A1000; the
            // comparison is case-sensitive.
            String generateSign = Hashing.sha256().hashString(bizSysNum + ts, Charsets.UTF_8).toString();
            return generateSign.equals(signature);
        }
        logger.info("请求doService验证加签失败，参数不正确！");
        return false;
    }

    private static boolean verifyThirdApp() {
        //获取到的appId为空，返回false
        //只有编码为chatbot_platform的第三方应用返回true
        boolean result = false;
        try {
            String api3rdAppId = RequestContext.get().getApi3rdAppId();
            if(kd.bos.dataentity.utils.StringUtils.isNotEmpty(api3rdAppId)){
                // The id string is parsed as a BigInteger to match the id column of open_3rdapps;
                // a non-numeric id throws and is caught below.
                BigInteger id = new BigInteger(api3rdAppId);
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("open_3rdapps", "number",
                        new QFilter[]{new QFilter("id", "=", id)});
                if(dynamicObject!=null && "chatbot_platform".equals(dynamicObject.getString("number"))){
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception ex){
            // Any lookup failure is only logged, which leaves result false so the request is
            // refused.
            logger.error(ex.getLocalizedMessage());
        }
        return result;
    }
}
