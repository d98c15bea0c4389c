// Stand-in for the host platform: a text by language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {
    public LocaleString(String zhCN) { put("zh_CN", zhCN); }
}
