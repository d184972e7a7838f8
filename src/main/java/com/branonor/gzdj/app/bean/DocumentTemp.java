package com.branonor.gzdj.app.bean;

/**
 * One field of a document's hand-in receipt; value is what the user fills in.
 */
public class DocumentTemp {
    private String fieldCode;
    private String fieldName;
    private String value;

    public String getFieldCode() {
        return fieldCode;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
