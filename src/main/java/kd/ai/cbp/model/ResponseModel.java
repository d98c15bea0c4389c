/*
 * Typed answer for the chatbot control: because the constructor is private, each instance comes
 * from one of five factories, and each factory pairs a fixed type tag (text, selects, numberCard,
 * url, uiName) with its payload.
 */
package kd.ai.cbp.model;

// 发给对话控件的应答，type区分数据类型
public class ResponseModel {
    private String type;
    private Object data;

    /**
     * There are no setters, so type and data cannot change once the instance is built.
     */
    private ResponseModel(String type, Object data) { this.type = type; this.data = data; }

    public static ResponseModel createTextResponse(String text) { return new ResponseModel("text", text); }
    public static ResponseModel createSelectsResponse(SelectsModel m) { return new ResponseModel("selects", m); }
    public static ResponseModel createNumberCardResponse(NumberCardModel m) { return new ResponseModel("numberCard", m); }
    public static ResponseModel createUrlResponse(UrlModel m) { return new ResponseModel("url", m); }
    public static ResponseModel createUiNameResponse(UiNameModel m) { return new ResponseModel("uiName", m); }

    public String getType() { return type; }
    public Object getData() { return data; }
}
