// The host console, standing in for the host platform's client: typed commands, one a line, do the host's part
// (user and language, forms and their events, the OpenAPI gateway). It starts the chatbot-platform replacement.
package stub;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

import kd.ai.cbp.entity.ApiRequest;
import kd.ai.cbp.plugin.AIApiV2;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Starts the chatbot platform, then reads standard input as UTF-8 and runs each trimmed line until
 * end of input or quit, dispatching on the first word; a RuntimeException from a command is
 * printed and the loop goes on. Context commands change the shared RequestContext, while set,
 * click, event, save and show act on the form that the last open stored in view, so open has to
 * come first. Commands that print their own output skip the closing ok.
 */
public class HostConsole {
    private static final String HELP = String.join("\n",
            "user <id> | lang <zh_CN|en_US> | account <id> | tenant <id>",
            "deploy <app> | undeploy <app> | grant <app>   (grant: to the current user)",
            "open <form> [pk] [param=value ...]   (forms: see forms.properties)",
            "set <field> [value] | click <toolbar> <item> | event <control> <eventName> [args] | save | show",
            "api <third app number|-> <ApiRequest JSON>",
            "quit");
    private static IFormView view;

    public static void main(String[] args) throws IOException {
        ChatbotPlatform.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("host console; 'help' lists the commands");
        System.out.print("> ");
        for (String line; (line = in.readLine()) != null && !"quit".equals(line.trim()); System.out.print("> ")) {
            try {
                run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    private static void run(String line) {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.split("\\s+", 3);
        RequestContext ctx = RequestContext.get();
        switch (w[0]) {
            case "": return;
            case "user": ctx.setCurrUserId(Long.parseLong(rest)); break;
            case "lang": ctx.setLang(Lang.valueOf(rest)); break;
            case "account": ctx.setAccountId(rest); break;
            case "tenant": ctx.setTenantId(rest); break;
            case "deploy": AppMetadataCache.DEPLOYED.add(rest); break;
            case "undeploy": AppMetadataCache.DEPLOYED.remove(rest); break;
            case "grant": PermissionServiceHelper.GRANTED.computeIfAbsent(ctx.getCurrUserId(), k -> ConcurrentHashMap.newKeySet()).add(rest); break;
            case "open": open(rest.split("\\s+")); break;
            case "set": view.getModel().setValue(a[0], rest.contains(" ") ? rest.split("\\s+", 2)[1] : null); break;
            case "click": view.click(a[0], a[1]); break;
            case "event": System.out.println(view.fireCustomEvent(a[0], a[1], a.length > 2 ? a[2] : "") ? "ok" : "no control " + a[0]); return;
            case "save": view.save(); break;
            case "show": show(view, ""); return;
            case "api": api(rest.split("\\s+", 2)); return;
            default: System.out.println(HELP); return;
        }
        System.out.println("ok");
    }

    private static void open(String[] a) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(a[0]);
        for (int i = 1; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            if (kv.length == 2) p.setCustomParam(kv[0], kv[1]); else p.setPkId(Long.parseLong(a[i]));
        }
        view = IFormView.open(p, null);
    }

    /** The API gateway's part: the caller is the third app of that number, then AIApiV2.doService runs. */
    private static void api(String[] a) {
        DynamicObject app = QueryServiceHelper.queryOne("open_3rdapps", "id", new QFilter[]{new QFilter("number", "=", a[0])});
        RequestContext.get().setApi3rdAppId(app == null ? null : app.getString("id"));
        System.out.println(JSON.toJSONString(new AIApiV2().doService(JSON.parseObject(a[1], ApiRequest.class))));
    }

    private static void show(IFormView v, String indent) {
        System.out.println(indent + "form " + v.getFormShowParameter().getFormId() + (v.closed ? " (closed)" : ""));
        System.out.println(indent + "  fields: " + JSON.toJSONString(v.getModel().getDataEntity().getValues()));
        v.getControls().values().forEach(c -> System.out.println(indent + "  control: " + JSON.toJSONString(c)));
        System.out.println(indent + "  hidden: " + v.hidden + ", disabled: " + v.disabled);
        v.messages.forEach(m -> System.out.println(indent + "  message: " + m));
        v.shownForms.forEach(f -> System.out.println(indent + "  opened: " + JSON.toJSONString(f)));
        v.children.forEach(child -> show(child, indent + "  "));
    }
}
