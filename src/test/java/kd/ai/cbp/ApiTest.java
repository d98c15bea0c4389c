/*
 * Tests the api 2.0 plugin AIApiV2 against the stub chatbot platform. Each test starts
 * initialized, calling as third-party app chatbot_platform with user 1 granted cbp, and every
 * request carries a timestamp, bizSysNum and a SHA-256 signature. The tests check that a valid
 * call is forwarded and echoed back, that bad calls return the expected error codes, and that a
 * helper form can create sessions and call services.
 */
package kd.ai.cbp;

import com.alibaba.fastjson.JSON;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.ai.cbp.entity.ApiRequest;
import kd.ai.cbp.plugin.AIApiV2;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;

public class ApiTest extends Base {
    ApiRequest req = new ApiRequest();
    long now = System.currentTimeMillis();

    /**
     * The signature is the SHA-256 hex of "B1" plus the timestamp text, so ts "abc" signs "B1abc";
     * the timestamp is stored as a string.
     */
    static Map<String, Object> signed(Object ts) {
        Map<String, Object> m = new HashMap<>();
        m.put("timestamp", "" + ts);
        m.put("bizSysNum", "B1");
        m.put("signature", DigestUtils.sha256Hex("B1" + ts));
        return m;
    }

    /**
     * Expected echo from the service: the text states how many parameters arrived and lists their
     * keys.
     */
    static String answer(Map<?, ?> m) {
        return "{\"data\":{\"data\":\"收到" + m.size() + "个参数：" + m.keySet() + "\",\"type\":\"text\"},\"status\":true}";
    }

    /**
     * Returns the response's error code, or for a KDBizException the message text before its first
     * colon, so the refusal test can concatenate the outcomes.
     */
    String call(Map<String, Object> p) {
        req.setParams(p);
        try {
            return new AIApiV2().doService(req).getErrorCode();
        } catch (KDBizException e) {
            return e.getMessage().split(":")[0];
        }
    }

    @Before
    public void gateway() {
        assertTrue(init());
        PermissionServiceHelper.GRANTED.put(1L, Collections.singleton("cbp"));
        // app() must find the chatbot_platform row, which is why init is asserted first.
        ctx.setApi3rdAppId(app().getString("id"));
        req.setCloudId("ai");
        req.setAppId("cbp");
        req.setServiceName("CosmicUserService");
        req.setParams(signed(now));
    }

    @Test
    public void doServiceForwards() {
        assertEquals(answer(req.getParams()), new AIApiV2().doService(req).getData());
    }

    @Test
    public void doServiceRefusals() {
        req.setMethodName("nope");
        String codes = call(signed(now));
        Map<String, Object> m = signed(now), n = signed(now);
        m.put("signature", "x");
        n.remove("bizSysNum");
        // m has a wrong signature and n lacks bizSysNum; the last two carry a timestamp 360000 ms
        // in the past and a non-numeric one.
        for (Map<String, Object> p : Arrays.asList(m, n, signed(now - 360000), signed("abc"))) {
            codes += call(p);
        }
        app().set("number", "other");
        codes += call(signed(now));
        ctx.setApi3rdAppId(null);
        codes += call(signed(now));
        ctx.setCurrUserId(2);
        // The expected string is the message for the unknown method, then six -4 refusals (four
        // bad params, the changed app number, no app id), then -3 for user 2, who was never
        // granted cbp.
        assertEquals("调用异常，请查看日志排查问题-4-4-4-4-4-4-3", codes + call(signed(now)));
    }

    @Test
    public void helperServices() {
        IFormView v = open("cbp_testhelper");
        List<ComboItem> items = ((ComboEdit) v.getControl("comboField")).getComboItems();
        // The helper's combo is expected to hold one item, NEW_SESSION, already selected.
        assertEquals("1 NEW_SESSION NEW_SESSION", items.size() + " " + items.get(0).getValue() + " " + v.getModel().getValue("comboField"));
        assertTrue(JSON.parseObject((String) click(v, "bt_ai_api")).getString("sessionId").matches("\\w{32}"));
        assertEquals(answer(new HashMap<>()), click(v, "bt_biz_ms"));
        // Unparseable param JSON must come back as an input type error message instead of
        // throwing.
        v.getModel().setValue("param", "{bad");
        assertTrue(((String) click(v, "bt_biz_ms")).startsWith("入参类型错误："));
    }
}
