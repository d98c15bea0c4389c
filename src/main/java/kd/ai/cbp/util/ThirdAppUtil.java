/*
 * Builds a signed WebSocket URL for the Xunfei speech service. It reads the approved (billstatus
 * "B") xfyun record from cbp_info and decrypts its info JSON into a ThirdApp. It then signs the
 * host, the current GMT date and a fixed request line with HMAC-SHA256, keyed by the app secret.
 * getXFYunAuthWssUrl wraps the result as JSON. Because the date is taken on each call, every URL
 * is tied to the moment it was built.
 */
package kd.ai.cbp.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.net.UrlEscapers;

import java.nio.charset.Charset;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import kd.ai.cbp.entity.XunfeiInfo;
import kd.ai.cbp.model.ThirdApp;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

public class ThirdAppUtil {

    private static final String THIRD_APP_FORM_ID = "cbp_info";
    private static final String XFYUN = "xfyun";
    /**
     * HTTP-date layout, formatted in Locale.US so that day and month names stay English whatever
     * the server locale is.
     */
    private static final String HTTP_DATETIME_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z";
    private static final String ALGORITHM_SHA256 = "hmac-sha256";
    /**
     * Names the signed lines in the same order signatureOrigin builds them: host, date, then
     * request line.
     */
    private static final String HEADERS = "host date request-line";
    private static Log log = LogFactory.getLog(ThirdAppUtil.class);

    public static String getXFYunAuthWssUrl() {
        log.info("ThirdAppUtil.getXFYunAuthWssUrl:get xunfei info");
        String result = "";
        XunfeiInfo xunfeiInfoObj = getXFYunInfo();
        if (xunfeiInfoObj != null) {
            // Result has exactly two keys, authWssUrl and appId; with no configured record the
            // method returns "" instead.
            Map<String, Object> resMap = Maps.newHashMapWithExpectedSize(2);
            resMap.put("authWssUrl", xunfeiInfoObj.getAuthWssUrl());
            resMap.put("appId", xunfeiInfoObj.getAppId());
            result = JSON.toJSONString(resMap);
        }
        return result;
    }

    public static XunfeiInfo getXFYunInfo() {
        log.info("ThirdAppUtil.getXFYunInfo:get xunfei info");
        // Only a record matching both supplier xfyun and billstatus B is used.
        final DynamicObject dynamicObject = QueryServiceHelper.queryOne(THIRD_APP_FORM_ID, "info",
                new QFilter[]{new QFilter("supplier", "=", XFYUN).and(new QFilter("billstatus", "=", "B"))
                });
        if (dynamicObject != null) {
            String info = dynamicObject.getString("info");
            if (StringUtils.isNotEmpty(info)) {
                // The stored info is encrypted and is decoded before being parsed as JSON into
                // ThirdApp.
                final ThirdApp xfApp = JSONObject.parseObject(Encrypters.decode(info), ThirdApp.class);
                ZonedDateTime zonedDateTime = ZonedDateTime.now(ZoneId.of("GMT"));
                String date = DateTimeFormatter.ofPattern(HTTP_DATETIME_PATTERN, Locale.US).format(zonedDateTime);
                // Three lines joined by "\n", with the request line fixed to GET /v2/iat HTTP/1.1,
                // so the URL is only valid for that path.
                String signatureOrigin = "host: " + xfApp.getHost() + "\n" + "date: " + date + "\n" + "GET /v2/iat HTTP/1.1";

                // HMAC-SHA256 over the UTF-8 bytes of signatureOrigin, keyed with the UTF-8 app
                // secret, then Base64-encoded.
                String signature = Base64.encodeBase64String(
                        new HmacUtils(HmacAlgorithms.HMAC_SHA_256,
                                org.apache.commons.codec.binary.StringUtils.getBytesUtf8(xfApp.getAppSecret()))
                                .hmac(org.apache.commons.codec.binary.StringUtils.getBytesUtf8(signatureOrigin)));
                // Header-style string carrying api_key, algorithm, headers and signature, each
                // value in double quotes.
                String authorizationOrigin = "api_key=\"" + xfApp.getAppKey() + "\", algorithm=\"" + ALGORITHM_SHA256
                        + "\", headers=\"" + HEADERS + "\", signature=\"" + signature + "\"";

                // The whole authorization header text is Base64-encoded a second time; it and the
                // date are URL-encoded as they go into the query string.
                String authorization = java.util.Base64.getEncoder().encodeToString(
                        authorizationOrigin.getBytes(Charset.defaultCharset()));
                // The host is appended without escaping, unlike authorization and date.
                String resUrl = xfApp.getUrl() + "?authorization=" + UrlEscapers.urlFormParameterEscaper().escape(authorization)
                        + "&date=" + UrlEscapers.urlFormParameterEscaper().escape(date) + "&host=" + xfApp.getHost();

                XunfeiInfo xfInfo = new XunfeiInfo();
                xfInfo.setAppId(xfApp.getAppId());
                xfInfo.setAuthWssUrl(resUrl);
                return xfInfo;
            }
        }
        // Returned when no matching record exists or its info field is empty.
        return null;
    }
}
