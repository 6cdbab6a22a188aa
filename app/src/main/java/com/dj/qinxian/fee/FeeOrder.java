package com.dj.qinxian.fee;

import com.dj.qinxian.listener.ActionCancelListener;

import java.util.ArrayList;

/**
 * One order in ClubFeeHelper's queue: the chapters of a book to pay for, the order's address and
 * who hears the result. Its key is "bookId_chapterId_kind" (kind "down" for a download order,
 * "batch" for several chapters, else "play"); ClubFeeHelper reads the book and the kind back
 * from it.
 * Types: 1 play, 3 DRM, 4 local pending, 5 download, 7 and 8 play on the current track.
 */
public class FeeOrder {
    private static int sequence;

    public int albumId;
    public int bookId;
    public ArrayList<Integer> chapterIds;
    /** The order's address, handed on again when the order is queued anew after a login. */
    public String feeInfo;
    public int type;
    public ActionCancelListener<FeeResult> callback;
    public String key;
    public boolean pending;
    public boolean autoPay;
    /** The play right the order's answer carried (ChainTask), handed on with its success. */
    public FeeResult answer;
    /** 0 queued, 1 posted to the worker. */
    public int state;
    /** The place of the order in the queue (the order it was made in). */
    final int seq;

    public FeeOrder(int albumId, boolean pending, int bookId, ArrayList<Integer> chapterIds, String feeInfo, int type,
                    ActionCancelListener<FeeResult> callback) {
        this.albumId = albumId;
        this.pending = pending;
        this.bookId = bookId;
        this.chapterIds = chapterIds == null ? new ArrayList<Integer>() : chapterIds;
        this.feeInfo = feeInfo;
        this.type = type;
        this.callback = callback;
        synchronized (FeeOrder.class) {
            seq = ++sequence;
        }
        String kind = type == 5 ? "down" : this.chapterIds.size() > 1 ? "batch" : "play";
        key = bookId + "_" + getChapterId() + "_" + kind;
    }

    /** The first chapter of the order, 0 when it has none. */
    public int getChapterId() {
        return chapterIds.isEmpty() ? 0 : chapterIds.get(0);
    }

    /** The play orders (1, 7, 8): a new one makes the queued ones of these types stale. */
    public static boolean isExpiredType(int type) {
        return type == 1 || type == 7 || type == 8;
    }
}
