/*
 * Holds a named setting with an on/off flag and a double ratio, read and written through plain
 * accessors; a new instance starts with a null name, false and 0.0.
 */
package com.torbedor.iReader.read.ui.bean;

public class ConfigBean {

    private String name;

    private boolean enabled;

    private double ratio;

    public double getRatio() {
        return ratio;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
