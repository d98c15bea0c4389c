/*
 * Options answer: a title over a list of value/description pairs, plus a matched flag.
 */
package kd.ai.cbp.model;

import java.util.List;

// 选项应答
public class SelectsModel {
    private String title;
    private List<SelectItem> selects;
    /**
     * The constructor does not set matched, so it stays false until setMatched runs.
     */
    private boolean matched;

    public SelectsModel(String title, List<SelectItem> selects) { this.title = title; this.selects = selects; }

    public String getTitle() { return title; }
    public List<SelectItem> getSelects() { return selects; }
    public boolean isMatched() { return matched; }
    public void setMatched(boolean v) { matched = v; }

    /**
     * SelectItem can only be set through its constructor; UiNameModel.SelectItem extends it.
     */
    public static class SelectItem {
        private String value, desc;

        public SelectItem(String value, String desc) { this.value = value; this.desc = desc; }

        public String getValue() { return value; }
        public String getDesc() { return desc; }
    }
}
