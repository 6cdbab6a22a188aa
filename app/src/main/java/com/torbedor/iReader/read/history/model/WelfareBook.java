package com.torbedor.iReader.read.history.model;

/** The book the welfare page offers to go on reading: a reading-history row. */
public class WelfareBook {
    public final ReadHistoryModel model;

    public WelfareBook(ReadHistoryModel model) {
        this.model = model;
    }
}
