/*
 * Holds a reply code and message, left at -1 and empty when nothing is parsed.
 */
package com.dj.guaman.api;

public class BaseResult {
    public int code = -1;
    public String msg = "";
}
