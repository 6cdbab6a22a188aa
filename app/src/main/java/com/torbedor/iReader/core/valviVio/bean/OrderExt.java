package com.torbedor.iReader.core.valviVio.bean;

/** The extras that say where an order came from (page, trace, referrer) on the way to the reader. */
public class OrderExt {
    public static final String INTENT_EXTRA_FROM = "intent_extra_from";
    public static final String INTENT_EXTRA_PAGE = "intent_extra_page";
    public static final String INTENT_EXTRA_TRACE = "intent_extra_trace";
}
