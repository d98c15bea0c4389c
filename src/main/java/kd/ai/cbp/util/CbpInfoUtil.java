/*
 * Stores and reads the tenant's link to the chatbot platform. The platform host comes from
 * properties. getParamMap registers a chatbot_platform third-party app with a fresh secret and
 * returns that secret with the account and tenant ids; insertInitRecord saves an init reply, and
 * insertPublicParam stores the host, app id and secret as cbp_public_param rows. isInit,
 * getRobotId and turnStateOfYZJ read the xiaok_init row that matches both account and tenant.
 * Tokens are cached per app id in the cbp app cache and feed newSession; every platform call goes
 * through post, which turns a non-zero reply code into a KDBizException.
 */
package kd.ai.cbp.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.ai.cbp.entity.tem.InitResultData;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 对话平台信息：地址、初始化记录、公共参数、令牌与会话
 */
public class CbpInfoUtil {

    private static final Log logger = LogFactory.getLog(CbpInfoUtil.class);
    /**
     * Entity holding name/value rows; getPublicParam reads them and setPublicParam replaces them.
     */
    private static final String PUBLIC_PARAM = "cbp_public_param";
    /**
     * Client name kept in the comma-separated clients field; turnStateOfYZJ adds or removes
     * exactly this entry.
     */
    private static final String YZJ = "云之家";

    /**
     * Read from the cbp.server property on every call; getInitUrl, newSession, getH5Url and
     * syncLicenceAndSave all build their URLs on this host.
     */
    public static String getAIHost() {
        return PropertiesUtil.getValue(CbpInfoUtil.class, "cbp.server");
    }

    public static String getInitUrl() {
        return getAIHost() + "/init";
    }

    /** 初始化请求参数；同时以新密钥注册三方应用chatbot_platform */
    public static Map<String, String> getParamMap() {
        // Account and tenant come from the current request context, so this must run inside a
        // request.
        RequestContext ctx = RequestContext.get();
        // Yields 32 hex characters: a random UUID with its four hyphens removed.
        String secret = UUID.randomUUID().toString().replace("-", "");
        DynamicObject app = new DynamicObject("open_3rdapps");
        app.set("id", ID.genLongId());
        app.set("number", "chatbot_platform");
        app.set("name", "对话平台");
        app.set("secret", secret);
        // The app row is saved before the map is built, so the secret sent to the platform is
        // already registered locally.
        SaveServiceHelper.save(new DynamicObject[]{app});
        Map<String, String> map = new HashMap<>();
        map.put("accountId", ctx.getAccountId());
        map.put("tenantId", ctx.getTenantId());
        map.put("thirdAppNumber", "chatbot_platform");
        map.put("thirdAppSecret", secret);
        return map;
    }

    /**
     * Saves one row into the given entity; appSecret from data is not stored, and the creation
     * time is formatted as yyyy-MM-dd HH:mm:ss in the JVM's default time zone.
     */
    public static void insertInitRecord(String entity, InitResultData data, String accountId, String tenantId) {
        DynamicObject row = new DynamicObject(entity);
        row.set("accountId", accountId);
        row.set("tenantId", tenantId);
        row.set("appId", data.getAppId());
        row.set("robotId", data.getRobotId());
        row.set("robotName", data.getRobotName());
        row.set("clients", data.getClients());
        row.set("formatedCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * Each of the three names is replaced separately, so a failure partway through leaves the
     * earlier names updated and the later ones unchanged.
     */
    public static void insertPublicParam(String host, String appId, String appSecret) {
        setPublicParam("aiserver", host);
        setPublicParam("aiappid", appId);
        setPublicParam("aiprivatekey", appSecret);
    }

    /**
     * Deleting every row with this name before saving keeps one row per name, as long as all
     * writes go through here, so getPublicParam's queryOne finds that single value.
     */
    private static void setPublicParam(String name, String value) {
        DeleteServiceHelper.delete(PUBLIC_PARAM, new QFilter[]{new QFilter("name", "=", name)});
        DynamicObject row = new DynamicObject(PUBLIC_PARAM);
        row.set("name", name);
        row.set("value", value);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * Returns null when no row has this name.
     */
    public static String getPublicParam(String name) {
        DynamicObject row = QueryServiceHelper.queryOne(PUBLIC_PARAM, "value", new QFilter[]{new QFilter("name", "=", name)});
        return row == null ? null : row.getString("value");
    }

    /**
     * True once any xiaok_init row matches both the account and the tenant; only the id is
     * fetched.
     */
    public static boolean isInit(String accountId, String tenantId) {
        return QueryServiceHelper.queryOne("xiaok_init", "id", initFilters(accountId, tenantId)) != null;
    }

    /**
     * Uses the request context's account and tenant; returns null when that tenant has no init
     * row.
     */
    public static String getRobotId() {
        DynamicObject row = currentInitRow("robotId");
        return row == null ? null : row.getString("robotId");
    }

    private static QFilter[] initFilters(String accountId, String tenantId) {
        return new QFilter[]{new QFilter("accountId", "=", accountId), new QFilter("tenantId", "=", tenantId)};
    }

    /**
     * fields is a comma-separated select list, for example "id,clients" from turnStateOfYZJ.
     */
    private static DynamicObject currentInitRow(String fields) {
        RequestContext ctx = RequestContext.get();
        return QueryServiceHelper.queryOne("xiaok_init", fields, initFilters(ctx.getAccountId(), ctx.getTenantId()));
    }

    /** 对话平台令牌，缓存在cbp应用缓存中，refresh时重新获取 */
    public static String doGetAiToken(String host, String appId, String appSecret, boolean refresh) throws IOException {
        IAppCache cbpCache = AppCache.get("cbp");
        String key = "aitoken." + appId;
        // With refresh false, a token cached under aitoken.<appId> (for example aitoken.a1) is
        // returned without a network call; refresh true skips the cache read and forces a new
        // fetch that overwrites the entry.
        String token = refresh ? null : cbpCache.get(key, String.class);
        if (token == null) {
            // post throws on a non-zero code, so only the data string of a successful reply is
            // cached.
            token = post(host + "/token", new JSONObject().fluentPut("appId", appId).fluentPut("appSecret", appSecret)).getString("data");
            cbpCache.put(key, token);
        }
        return token;
    }

    /** 新会话：{sessionId, welcome} */
    public static JSONObject newSession(String appId, String appSecret, String userId) throws IOException {
        String host = getAIHost();
        // Reuses the cached token when one exists, because refresh is false.
        String token = doGetAiToken(host, appId, appSecret, false);
        // Returns only the reply's data object, whose sessionId and welcome the callers read.
        return post(host + "/session", new JSONObject().fluentPut("token", token).fluentPut("userId", userId)).getJSONObject("data");
    }

    /**
     * Builds host/h5/<client>?appId=..., falling back to the aiappid public param when appId is
     * null, and appends each param URL-encoded as UTF-8; values go through String.valueOf, so a
     * null value becomes the text null. For example, client web, appId a1 and params {q=a b} give
     * <host>/h5/web?appId=a1&q=a+b; params must not be null.
     */
    public static String getH5Url(String client, String appId, String appSecret, Map<String, Object> params) throws IOException {
        StringBuilder url = new StringBuilder(getAIHost()).append("/h5/").append(client)
                .append("?appId=").append(appId == null ? getPublicParam("aiappid") : appId);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            url.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return url.toString();
    }

    /** 开启或关闭云之家端；ifTest时只记日志不保存 */
    public static void turnStateOfYZJ(boolean open, boolean ifTest) {
        DynamicObject row = currentInitRow("id,clients");
        // Without an init row for the current account and tenant there is nothing to change.
        if (row == null) {
            return;
        }
        String old = row.getString("clients");
        // An empty clients string gives an empty list instead of one blank entry; the ArrayList
        // copy makes the fixed-size Arrays.asList list editable.
        List<String> clients = new ArrayList<>(Arrays.asList(StringUtils.isEmpty(old) ? new String[0] : old.split(",")));
        // Removing and then re-adding moves an existing entry to the end: "a,云之家,b" becomes
        // "a,b,云之家" when opened and "a,b" when closed.
        clients.remove(YZJ);
        if (open) {
            clients.add(YZJ);
        }
        logger.info("turnStateOfYZJ clients: {} -> {}, test: {}", old, clients, ifTest);
        // In test mode the computed list is only logged, and the row keeps its old clients.
        if (!ifTest) {
            row.set("clients", String.join(",", clients));
            SaveServiceHelper.save(new DynamicObject[]{row});
        }
    }

    /** 同步对话平台许可，成功时保存为公共参数ailicence；拒绝或不可达时返回false */
    public static boolean syncLicenceAndSave() {
        try {
            JSONObject rs = post(getAIHost() + "/licence", new JSONObject().fluentPut("appId", getPublicParam("aiappid")));
            // Reached only when post saw code 0; the reply's data string replaces any earlier
            // ailicence row.
            setPublicParam("ailicence", rs.getString("data"));
            return true;
        } catch (IOException | RuntimeException e) {
            logger.info("同步许可失败：{}", e.getMessage());
            return false;
        }
    }

    /**
     * Prefixes the key with cbp, account and tenant: key init for account a and tenant t gives
     * cbp.a.t.init, so each tenant gets its own lock key.
     */
    public static String getAppLockKey(String key) {
        RequestContext ctx = RequestContext.get();
        return "cbp." + ctx.getAccountId() + "." + ctx.getTenantId() + "." + key;
    }

    /** 调用对话平台接口，应答code非0时以其msg抛出 */
    private static JSONObject post(String url, JSONObject body) throws IOException {
        // No extra headers are sent, and the whole answer body must be a JSON object; a reply with
        // no code field reads as 0 and counts as success.
        JSONObject rs = JSON.parseObject(HttpUtil.postByJson(url, body.toJSONString(), null));
        if (rs.getIntValue("code") != 0) {
            // The platform's msg becomes the exception message.
            throw new KDBizException(rs.getString("msg"));
        }
        return rs;
    }
}
