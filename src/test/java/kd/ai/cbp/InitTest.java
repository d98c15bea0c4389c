/*
 * Tests the test-helper form and the init flow against a chatbot platform expected at HOST. JUnit
 * makes a new instance for each test, so each test gets its own view `v` from the field
 * initializer. Helper buttons bt1 to bt5 are clicked on that view. Init results are read back from
 * the view's model, messages, disabled keys and panel collapse flags.
 */
package kd.ai.cbp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import kd.ai.cbp.plugin.TestHelperPlugin;
import kd.ai.cbp.util.CbpInfoUtil;
import kd.ai.cbp.util.CbpUtil;
import kd.ai.cbp.util.PropertiesUtil;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import org.junit.Test;

public class InitTest extends Base {
    static final String HOST = "http://127.0.0.1:18421";
    IFormView v = open("cbp_testhelper");

    /**
     * Binds a new plug-in to the shared view and runs the init-button logic with the last flag
     * false. It returns the plug-in so clickInitRefused can hand it to fillData.
     */
    TestHelperPlugin clickInit() {
        TestHelperPlugin p = new TestHelperPlugin();
        p.setView(v);
        CbpUtil.clickInitButton(ctx.getAccountId(), ctx.getTenantId(), p, v.getModel(), v, false);
        return p;
    }

    @Test
    public void helperButtons() throws Exception {
        assertEquals("isInit:false2023.05.16", click(v, "bt2"));
        assertTrue(init());
        assertEquals("isInit:true2023.05.16", click(v, "bt2"));
        // Server, app id and key joined must be HOST followed by 48 word characters, so this does
        // not check how the 48 split between id and key.
        assertTrue((pp("aiserver") + pp("aiappid") + pp("aiprivatekey")).matches(HOST + "\\w{48}") && app() != null);
        Object token = click(v, "bt3");
        assertTrue(((String) token).matches("token:\\w{32}"));
        // bt3 asks for a new token; without refresh the cached one comes back
        assertNotEquals(token, click(v, "bt3"));
        // The form must hold the token that a fetch without refresh returns, that is, the one
        // cached after the second bt3.
        assertEquals(v.getModel().getValue("tx_init"), "token:" + CbpInfoUtil.doGetAiToken(HOST, pp("aiappid"), pp("aiprivatekey"), false));
        // substring(11) drops a fixed 11-character prefix before the JSON.
        assertTrue(JSON.parseObject(((String) click(v, "bt4")).substring(11)).getString("sessionId").matches("\\w{32}"));
        // A marker value in the cache shows whether bt1 empties it as well as dropping the app.
        cbp.put("k", 1);
        click(v, "bt1");
        assertTrue(app() == null && cbp.get("k", Integer.class) == null);
        assertEquals("isInit:false2023.05.16", click(v, "bt2"));
        assertNull(click(v, "bt5"));
        assertTrue(v.messages.toString().startsWith("[初始化失败，无法访问对话平台（" + HOST + "）"));
    }

    @Test
    public void clickInitFillsForm() {
        clickInit();
        assertEquals("[初始化成功]", v.messages.toString());
        assertEquals("小K 已初始化 " + HOST + " " + pp("aiappid") + " chatbot_platform ******",
                vals(v, "robotname robotstatus serverurl appid thirdappid appsecret"));
        assertTrue(v.disabled.contains("init_button") && !((Container) v.getControl("flexpanelap2")).isCollapse());
    }

    @Test
    public void clickInitRefused() {
        // A current timestamp under this key makes init look already running elsewhere, so it is
        // refused and every panel stays collapsed.
        cbp.put("last_init_ing_time", System.currentTimeMillis());
        CbpUtil.fillData(clickInit(), v.getModel(), v);
        assertTrue(v.messages.get(0).startsWith("其他线程的异步初始化进行中"));
        assertEquals("未初始化", v.getModel().getValue("robotstatus"));
        for (String k : new String[]{"", "1", "2"}) {
            assertTrue(((Container) v.getControl("flexpanelap" + k)).isCollapse());
        }
        // Clearing the cache removes the running marker, so the next refusal comes from the empty
        // tenant id. Its text is at index 1 because the first message stays.
        cbp.clear();
        ctx.setTenantId("");
        clickInit();
        assertTrue(v.messages.get(1).startsWith("accountId和tenantId不能为空"));
    }

    @Test
    public void settingAndErr() {
        assertEquals(HOST, PropertiesUtil.getValue(InitTest.class, "cbp.server"));
        JSONObject e = JSON.parseObject(CbpUtil.buildErr(500, "x"));
        // The code, msg and traceId fields joined, e.g. 500, "x" and the context's trace id.
        assertEquals("500x" + ctx.getTraceId(), "" + e.get("code") + e.get("msg") + e.get("traceId"));
    }
}
