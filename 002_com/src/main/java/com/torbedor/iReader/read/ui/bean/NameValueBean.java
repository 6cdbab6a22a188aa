/*
 * A plain mutable pair of a name string and a value string, both null until their setters are
 * called.
 */
package com.torbedor.iReader.read.ui.bean;

/**
 * 名称与值的bean
 */
public class NameValueBean {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
