/*
 * Form-level tests of the chatbot control: a portal shows or hides its xiaok child depending on
 * language, deployment and initialization; control events create sessions and open list and bill
 * tabs; bad events are caught and reported; and a saved xfyun supplier row yields a signed auth
 * URL.
 */
package kd.ai.cbp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import kd.ai.cbp.entity.ChatbotSession;
import kd.ai.cbp.plugin.PortalPlugin;
import kd.bos.entity.AppMetadataCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Test;

public class ChatbotFormTest extends Base {
    static final String XF = "h.x wss://h.x/v2/iat A K S", F = "host url appid appkey appsecret";

    // v's chatbot control data, after the event if given
    static Object fire(IFormView v, String... event) {
        // Uses xiaok_self when the view has it, otherwise the side panel.
        String key = v.getControl(SELF) != null ? SELF : PANEL;
        if (event.length > 0) v.fireCustomEvent(key, event[0], event[1]);
        return ((CustomControl) v.getControl(key)).getData();
    }

    /**
     * Hidden means the panel is hidden and the portal's first child view has been closed.
     */
    static void hidden(IFormView v) { assertTrue(v.hidden.contains(PANEL) && v.children.get(0).closed); }

    @Test
    public void portalShowsXiaok() {
        IFormView v = open(PORTAL), x = v.children.get(0);
        assertTrue(isInit() && v.hidden.isEmpty() && !x.closed);
        // The portal's child reports adaptWindow false, while opening xiaok with the adaptWindow
        // custom param reports true.
        assertEquals("{\"adaptWindow\":false}", "" + fire(x));
        assertEquals("{\"adaptWindow\":true}", "" + fire(open("xiaok", "adaptWindow")));
    }

    @Test
    public void portalHidesXiaok() {
        // Switching to English, and then undeploying cbp, each hide the panel; the undeployed case
        // must also leave the tenant uninitialized.
        ctx.setLang(Lang.en_US);
        hidden(open(PORTAL));
        ctx.setLang(Lang.zh_CN);
        AppMetadataCache.DEPLOYED.remove("cbp");
        hidden(open(PORTAL));
        assertFalse(isInit());
        AppMetadataCache.DEPLOYED.add("cbp");
        IFormView v = open(PORTAL);
        ctx.setTenantId(""); // init refused now; v keeps its cached answer
        hidden(open(PORTAL));
        // Running the portal plugin's afterBindData again on the earlier view v must leave its
        // panel shown.
        PortalPlugin again = new PortalPlugin();
        again.setView(v);
        again.afterBindData(null);
        assertTrue(v.hidden.isEmpty());
    }

    @Test
    public void chatbotEvents() {
        IFormView v = open(PORTAL), x = v.children.get(0);
        ChatbotSession s = (ChatbotSession) fire(x, "NewChatbotSession", "");
        // The session id is 32 word characters, the welcome mentions 小K, and the app id equals the
        // aiappid public param.
        assertTrue(s.getSessionId().matches("\\w{32}") && s.getWelcome().contains("小K") && s.getAppId().equals(pp("aiappid")));
        fire(x, "ShowSearchResultForm", "{\"billFormId\":\"x\",\"filter\":{\"number\":\"A01\"}}");
        fire(x, "ShowBillForm", "{\"billFormId\":\"x\",\"billPkId\":\"42\"}");
        // Both tabs are recorded: the search opens bos_list filtered by number = A01, and the bill
        // opens form x with pk 42 in VIEW status.
        assertEquals("[{'billFormId':'x','customParams':{},'filter':'number = A01','formId':'bos_list','openStyle':{'showType':'NewTabPage'}},"
                + "{'customParams':{},'formId':'x','openStyle':{'showType':'NewTabPage'},'pkId':'42','status':'VIEW'}]", JSON.toJSONString(x.shownForms).replace('"', '\''));
        // isNewPortal is expected to be true from the child view x and false from the portal v.
        assertEquals("true false", fire(x, "isNewPortal", "") + " " + fire(v, "isNewPortal", ""));
    }

    @Test
    public void badEvents() {
        IFormView v = open(PORTAL), x = v.children.get(0);
        // An unknown event leaves x's data as it was and v's data null.
        assertEquals("{\"adaptWindow\":false}null", "" + fire(x, "nope", "") + fire(v, "nope", ""));
        fire(x, "ShowBillForm", "bad");
        fire(v, "ShowBillForm", "bad");
        // Malformed ShowBillForm args add no message on x, but on the portal they add two
        // messages, 小K遇到问题 first and PortalPlugin second.
        assertTrue(x.messages.isEmpty() && v.messages.get(0).startsWith("小K遇到问题: ") && v.messages.get(1).startsWith("PortalPlugin:"));
    }

    @Test
    public void xfyunRow() throws Exception {
        IFormView x = open("xiaok"), v = open("cbp_info");
        // Before any xfyun row is saved, the control receives an empty string.
        assertEquals("", fire(x, "getXunfeiInfo", ""));
        v.getModel().setValue("supplier", "xfyun");
        v.getModel().setValue("billstatus", "B");
        for (int i = 0; i < 5; i++) {
            v.getModel().setValue(F.split(" ")[i], XF.split(" ")[i]);
        }
        v.save();
        assertNotNull(v.getModel().getValue("billno"));
        for (String f : F.split(" ")) {
            v.getModel().setValue(f, null); // only info is kept
        }
        // Reopening by id must restore all five values even though the fields were just cleared.
        assertEquals(XF, vals(open("cbp_info", v.getModel().getValue("id")), F));
        JSONObject j = JSON.parseObject((String) fire(x, "getXunfeiInfo", ""));
        // The date is read back from the URL because the signature depends on it.
        String u = j.getString("authWssUrl"), date = URLDecoder.decode(u.split("&date=")[1].split("&")[0], "UTF-8");
        // The expected signature is the base64 of an HMAC-SHA256 keyed by appsecret S over the
        // host, the date and the GET request line for /v2/iat, wrapped in an authorization string
        // with api key K.
        String sig = Base64.getEncoder().encodeToString(new HmacUtils("HmacSHA256", "S").hmac("host: h.x\ndate: " + date + "\nGET /v2/iat HTTP/1.1")),
                auth = "api_key=\"K\", algorithm=\"hmac-sha256\", headers=\"host date request-line\", signature=\"" + sig + "\"";
        // The URL must carry the base64 authorization, the date and the host, each URL-encoded, in
        // that order.
        assertEquals("A wss://h.x/v2/iat?authorization=" + URLEncoder.encode(Base64.getEncoder().encodeToString(auth.getBytes()), "UTF-8")
                + "&date=" + URLEncoder.encode(date, "UTF-8") + "&host=h.x",
                j.get("appId") + " " + u);
    }
}
