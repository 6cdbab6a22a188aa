/*
 * Holds two strings as public fields, also reachable through plain getters and setters, and both
 * are null until set.
 */
package com.torbedor.iReader.read.ui.bean;

public class TextPair {
    public String first;
    public String second;

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
