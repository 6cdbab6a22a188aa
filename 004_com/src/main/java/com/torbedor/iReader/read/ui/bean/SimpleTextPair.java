/*
 * Holds a primary and a secondary text as public fields, without any accessors.
 */
package com.torbedor.iReader.read.ui.bean;

public class SimpleTextPair {
    public String primaryText;
    public String secondaryText;
}
