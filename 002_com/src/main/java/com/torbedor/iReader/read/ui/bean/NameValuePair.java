/*
 * Name and value as public fields with no accessors, both null by default.
 */
package com.torbedor.iReader.read.ui.bean;

public class NameValuePair {
    public String name;
    public String value;
}
