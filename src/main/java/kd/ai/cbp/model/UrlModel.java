/*
 * Link answer for the chatbot control, sent with type url: a target url with title and content
 * text, all settable.
 */
package kd.ai.cbp.model;

// 链接应答
public class UrlModel {
    private String url, content, title;

    public String getUrl() { return url; }
    public void setUrl(String v) { url = v; }
    public String getContent() { return content; }
    public void setContent(String v) { content = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
}
