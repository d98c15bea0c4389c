/*
 * Shared JUnit setup: starts the stub chatbot platform once per class, and before each test sets
 * up a fresh tenant with user 1, Chinese language, cbp deployed and an empty cbp cache. Helpers
 * open forms, run init for the current context, read public params and the chatbot_platform app
 * row, and click toolbar items.
 */
package kd.ai.cbp;

import kd.ai.cbp.util.CbpInfoUtil;
import kd.ai.cbp.util.InitUtil;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import stub.ChatbotPlatform;

// The host's part, as stub.HostConsole does it; a new tenant for each test.
public abstract class Base extends Assert {
    static final RequestContext ctx = RequestContext.get();
    static final IAppCache cbp = AppCache.get("cbp");
    static final String PORTAL = "cbp_portal", SELF = "xiaok_self", PANEL = "xiaok_flexpanelap";

    @BeforeClass
    public static void platform() { ChatbotPlatform.start(); }

    @Before
    public void host() {
        // nanoTime gives each test a new tenant id, so no init row from an earlier test matches.
        ctx.setTenantId("t" + System.nanoTime());
        ctx.setCurrUserId(1);
        ctx.setLang(Lang.zh_CN);
        AppMetadataCache.DEPLOYED.add("cbp");
        // Drops any cached tokens and init-in-progress marker left by earlier tests.
        cbp.clear();
    }

    static IFormView open(String form, Object... a) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(form);
        for (Object o : a) {
            // String arguments become custom params set to "1", and anything else becomes the pk
            // id; open("xiaok", "adaptWindow"), for example, sets adaptWindow.
            if (o instanceof String) p.setCustomParam((String) o, "1"); else p.setPkId(o);
        }
        return IFormView.open(p, null);
    }

    static boolean init() { return InitUtil.getThenDoInit(ctx.getAccountId(), ctx.getTenantId(), false); }
    static boolean isInit() { return CbpInfoUtil.isInit(ctx.getAccountId(), ctx.getTenantId()); }
    static String pp(String name) { return CbpInfoUtil.getPublicParam(name); }
    static DynamicObject app() { return QueryServiceHelper.queryOne("open_3rdapps", "id", new QFilter[]{new QFilter("number", "=", "chatbot_platform")}); }

    static Object click(IFormView v, String item) {
        // Item bt_x clicks toolbar_x and reads field tx_x, so bt_ai_api reads tx_ai_api; any other
        // item uses toolbar_init and tx_init.
        String k = item.startsWith("bt_") ? item.substring(3) : "init";
        v.click("toolbar_" + k, item);
        return v.getModel().getValue("tx_" + k);
    }

    static String vals(IFormView v, String keys) {
        String s = "";
        // Values are joined by single spaces in key order, and null values print as null.
        for (String k : keys.split(" ")) s += " " + v.getModel().getValue(k);
        return s.trim();
    }
}
