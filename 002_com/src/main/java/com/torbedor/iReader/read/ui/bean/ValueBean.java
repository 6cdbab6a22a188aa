/*
 * A mutable holder of an enabled flag, a text and a double amount, which stay false, null and 0.0
 * until their setters run.
 */
package com.torbedor.iReader.read.ui.bean;

public class ValueBean {
    private boolean enabled;
    private String text;
    private double amount;

    public String getText() {
        return text;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public double getAmount() {
        return amount;
    }
}
