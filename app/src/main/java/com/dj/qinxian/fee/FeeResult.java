package com.dj.qinxian.fee;

import java.util.ArrayList;

/** What an order came to, handed to the order's callback and ClubFeeHelper's listeners. */
public class FeeResult {
    public int bookId;
    public int albumId;
    public ArrayList<Integer> chapterIds;
    public Exception exception;
    public String feeUrl;
    public String orderUrl;
    public String feeInfo;
    public boolean paying;
    public boolean pending;
    public boolean downloading;
    public int payType;
    public int sourceType;
}
