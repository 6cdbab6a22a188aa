/*
 * Runnable that opens the write-review view with the fragment's review URL and then tracks a
 * top-menu reading operation for the current book.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;

class BookBrowserFragment$MenuShowTask$BookMenuActions$WriteReviewMenuTask implements Runnable {
    final BookBrowserFragment$MenuShowTask$BookMenuActions this$2;

    BookBrowserFragment$MenuShowTask$BookMenuActions$WriteReviewMenuTask(
            BookBrowserFragment$MenuShowTask$BookMenuActions bookMenuActions) {
        this$2 = bookMenuActions;
    }

    @Override
    public void run() {
        BookBrowserFragment fragment = this$2.this$1.this$0;
        fragment.showWriteReview(fragment.getReviewUrl());
        // Tracking runs only after showWriteReview returns, so an exception there skips the event.
        SensorsDataHelper.trackOperationWhileReading(fragment.getBookId(),
                "book", "顶部菜单操作", "写章评");
    }
}
