package com.torbedor.iReader.read.ui.bean;

/**
 * Same shape as TextPair, but with public fields only and no accessors.
 */
public class ValueHolder {
    public String first;
    public String second;
}
