package kd.ai.cbp;

import com.alibaba.fastjson.*;
import kd.ai.cbp.plugin.*;
import kd.ai.cbp.util.*;
import kd.bos.form.*;
import kd.bos.form.container.*;
import org.junit.*;

public class InitTest extends Base {
    static final String HOST = "http://127.0.0.1:18421";
    IFormView v = open("cbp_testhelper");

    TestHelperPlugin clickInit() {
        TestHelperPlugin p = new TestHelperPlugin(); p.setView(v);
        CbpUtil.clickInitButton(ctx.getAccountId(), ctx.getTenantId(), p, v.getModel(), v, false);
        return p;
    }

    @Test
    public void helperButtons() {
        assertEquals("isInit:false2023.05.16", click(v, "bt2"));
        assertTrue(init());
        assertEquals("isInit:true2023.05.16", click(v, "bt2"));
        assertTrue((pp("aiserver") + pp("aiappid") + pp("aiprivatekey")).matches(HOST + "\\w{48}") && app() != null);
        assertTrue(((String) click(v, "bt3")).matches("token:\\w{32}"));
        assertTrue(JSON.parseObject(((String) click(v, "bt4")).substring(11)).getString("sessionId").matches("\\w{32}"));
        cbp.put("k", 1); click(v, "bt1");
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
        cbp.put("last_init_ing_time", System.currentTimeMillis());
        CbpUtil.fillData(clickInit(), v.getModel(), v);
        assertTrue(v.messages.get(0).startsWith("其他线程的异步初始化进行中"));
        assertEquals("未初始化", v.getModel().getValue("robotstatus"));
        for (String k : new String[]{"", "1", "2"}) assertTrue(((Container) v.getControl("flexpanelap" + k)).isCollapse());
        cbp.clear(); ctx.setTenantId(""); clickInit();
        assertTrue(v.messages.get(1).startsWith("accountId和tenantId不能为空"));
    }

    @Test
    public void settingAndErr() {
        assertEquals(HOST, PropertiesUtil.getValue(InitTest.class, "cbp.server"));
        JSONObject e = JSON.parseObject(CbpUtil.buildErr(500, "x"));
        assertEquals("500x" + ctx.getTraceId(), "" + e.get("code") + e.get("msg") + e.get("traceId"));
    }
}
