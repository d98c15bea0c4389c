/*
 * Number-card answer for the chatbot control: a title and a description over a list of item/value
 * rows, sent through ResponseModel.createNumberCardResponse with type numberCard.
 */
package kd.ai.cbp.model;

import java.util.List;

// 数字卡片应答
public class NumberCardModel {
    private String title, desc;
    private List<CardDetail> numeralDetail;

    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public String getDesc() { return desc; }
    public void setDesc(String v) { desc = v; }
    public List<CardDetail> getNumeralDetail() { return numeralDetail; }
    public void setNumeralDetail(List<CardDetail> v) { numeralDetail = v; }

    public static class CardDetail {
        /**
         * Both item and value are strings, so numbers must arrive already formatted.
         */
        private String item, value;

        public String getItem() { return item; }
        public void setItem(String v) { item = v; }
        public String getValue() { return value; }
        public void setValue(String v) { value = v; }
    }
}
