package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.task.GoldTaskCallback;
import com.torbedor.iReader.task.gold.task.GoldTimingTask;

/** What the reading screen hears of a pushed book's fetch: its timing task, its fee info, an error, the end. */
public class BookCallbacks {

    public interface BookFetchCallback {
        void onTimingTask(GoldTimingTask task);

        void onFeeInfo(FeeInfo feeInfo);

        void onError(GoldTaskCallback error);

        void onComplete();
    }
}
