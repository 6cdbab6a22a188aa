/*
 * Completes a successful create on the main thread. It shows a toast, notifies the caller's
 * callback and closes the creator screen. It then opens either the new list's detail page or the
 * add-book screen.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;

import com.dj.qinxian.R;
import com.dj.qinxian.booklist.CreateResult;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.io.Serializable;

class CreateSuccessRunnable implements Runnable {
    final CreateBookListCallback bookListCallback;
    final CreateResult<Integer> result;

    CreateSuccessRunnable(CreateBookListCallback bookListCallback, CreateResult<Integer> result) {
        this.bookListCallback = bookListCallback;
        this.result = result;
    }

    @Override
    public void run() {
        // A partCount of 0 or 1 gives the plain success toast; a larger count is placed into the
        // divided-parts format, so 3 fills in 3.
        if (result.partCount == 1 || result.partCount == 0) {
            APP.showToast(R.string.booklist_create_success);
        } else {
            APP.showToast(String.format(APP.getString(R.string.booklist_create_divide_parts), result.partCount));
        }
        // The callback runs before finish, so the rename dialog is dismissed while the activity is
        // still alive.
        if (bookListCallback.callback != null) {
            bookListCallback.callback.onSucess();
        }
        // Finishing first keeps the creator off the back stack; the activity is still used as the
        // context for the start calls below.
        bookListCallback.creater.finish();
        if (bookListCallback.autoCreate) {
            // Auto-created lists open their detail page with the id turned into a string, so a
            // body of 42 is passed as "42".
            BookListEntrance.startBookListDetail(bookListCallback.creater, "" + result.body);
        } else {
            // 人工创建书单成功，跳转到添加书籍页面
            Intent intent = new Intent(bookListCallback.creater,
                    ActivityBookListAddBook.class);
            // The id is passed as the Integer body itself, cast to Serializable.
            intent.putExtra("BOOK_LIST_ID", (Serializable) result.body);
            intent.putExtra("BOOK_LIST_NAME", bookListCallback.listName);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            // FORWARD_RESULT passes to the add-book screen the result target this activity had, so
            // any result it sets reaches the activity that started the creator.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            bookListCallback.creater.startActivity(intent);
            Util.overridePendingTransition(APP.getCurrActivity(),
                    R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
