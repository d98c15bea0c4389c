/*
 * App list answer for the chatbot control, sent with type uiName: a title over a list of apps,
 * each with a name, logo, description and its own option list.
 */
package kd.ai.cbp.model;

import java.util.List;

// 应用列表应答
public class UiNameModel {
    private String title;
    private List<AppItem> value;

    public UiNameModel(String title, List<AppItem> value) { this.title = title; this.value = value; }

    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public List<AppItem> getValue() { return value; }
    public void setValue(List<AppItem> v) { value = v; }

    /**
     * AppItem is set only through its constructor; only the outer title and list have setters.
     */
    public static class AppItem {
        private String name, logo, desc;
        private List<SelectItem> items;

        public AppItem(String name, String logo, String desc, List<SelectItem> items) {
            this.name = name; this.logo = logo; this.desc = desc; this.items = items;
        }

        public String getName() { return name; }
        public String getLogo() { return logo; }
        public String getDesc() { return desc; }
        public List<SelectItem> getItems() { return items; }
    }

    /**
     * This SelectItem only exposes SelectsModel.SelectItem under this class's name, so its value
     * and desc behave the same way.
     */
    public static class SelectItem extends SelectsModel.SelectItem {
        public SelectItem(String value, String desc) { super(value, desc); }
    }
}
