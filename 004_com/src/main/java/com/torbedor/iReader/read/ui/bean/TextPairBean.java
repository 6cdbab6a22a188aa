/*
 * Holds a primary and a secondary text; the fields are public, so the getters, the setters and
 * direct field access all reach the same two values.
 */
package com.torbedor.iReader.read.ui.bean;

public class TextPairBean {

    public String secondaryText;
    public String primaryText;

    public String getPrimaryText() {
        return primaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

}
