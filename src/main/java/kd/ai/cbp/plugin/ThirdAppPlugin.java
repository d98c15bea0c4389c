/*
 * A form plugin that keeps a third-party app's host, URL, app id, key and secret in one encrypted
 * JSON text field named info, showing them as separate fields while the form is open.
 * afterBindData decodes info into the separate fields; beforeDoOperation assigns a new billno on
 * every operation and, on Save only, encodes the separate fields back into info. The JSON keys
 * read on load must match the property names produced when a ThirdApp is serialized.
 */
package kd.ai.cbp.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.ai.cbp.model.ThirdApp;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThirdAppPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(ThirdAppPlugin.class);
    private static final String KEY_SUPPLIER = "supplier";
    private static final String KEY_URL = "url";
    private static final String KEY_HOST = "host";
    private static final String KEY_APP_ID = "appid";
    private static final String KEY_APP_KEY = "appkey";
    private static final String KEY_APP_SECRET = "appsecret";
    private static final String KEY_INFO = "info";

    /**
     * Nothing is filled when info is empty or does not decode to a JSON object, so the separate
     * fields keep their bound values.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String info = (String) this.getModel().getValue(KEY_INFO);
        if (StringUtils.isEmpty(info)) {
            return;
        }
        JSONObject json = JSONObject.parseObject(Encrypters.decode(info));
        if (json == null) {
            return;
        }
        // These keys must match the JSON property names written from ThirdApp on save, or the
        // fields stay empty after reopening.
        this.getModel().setValue(KEY_HOST, json.getString("host"));
        this.getModel().setValue(KEY_URL, json.getString("url"));
        this.getModel().setValue(KEY_APP_ID, json.getString("appId"));
        this.getModel().setValue(KEY_APP_KEY, json.getString("appKey"));
        this.getModel().setValue(KEY_APP_SECRET, json.getString("appSecret"));
    }
    /**
     * A fresh long id is written to billno before every operation, whatever its kind.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 每次操作之前 生成一个新的id
        this.getModel().setValue("billno", ID.genLongId());

        // Only Save rebuilds info, so other operations keep the stored encrypted value even if the
        // separate fields changed.
        if (args.getSource() instanceof Save) {
            String host = (String) this.getModel().getValue(KEY_HOST);
            String url = (String) this.getModel().getValue(KEY_URL);
            String appId = (String) this.getModel().getValue(KEY_APP_ID);
            String appKey = (String) this.getModel().getValue(KEY_APP_KEY);
            String appSecret = (String) this.getModel().getValue(KEY_APP_SECRET);
            // The constructor takes url before host and appSecret before appKey, unlike the order
            // the values are read in.
            ThirdApp thirdApp = new ThirdApp(url, host, appId, appSecret, appKey);
            JSONObject json = (JSONObject) JSON.toJSON(thirdApp);
            // If the object does not serialize to a JSON object, info is left as it was.
            if (json == null) {
                return;
            }

            // 加密
            this.getModel().setValue(KEY_INFO, Encrypters.encode(json.toString()));
        }
    }
}
