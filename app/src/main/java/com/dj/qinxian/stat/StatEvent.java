package com.dj.qinxian.stat;

/** Names of the behaviour events (BEvent) of the reader. */
public class StatEvent {
    /** A book opened in the reading screen. */
    public static final String OPEN_BOOK = "open_book";
}
