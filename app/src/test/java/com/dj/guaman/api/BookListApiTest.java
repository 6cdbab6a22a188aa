/*
 * Creates a book list through the API's asynchronous create call, waits for its callback, then
 * fetches the user's own lists with a synchronous HTTP request and parses that reply. It checks
 * that the new list is the last entry, with the two books it was given. The account saved at the
 * start is the user that both requests run as.
 */
package com.dj.guaman.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.online.ui.booklist.BookListBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookListApiTest {

    /** A list created by name and description is among the user's own lists. */
    @Test
    public void createdListIsAmongMyLists() throws Exception {
        // The account must be saved before create, so that the create and the list requests carry
        // this user.
        Account.getInstance().saveAccountInfo(null, "reader7", "1", "读者", "", "t7", "");
        final ValueResult<?>[] created = new ValueResult<?>[1];
        final CountDownLatch done = new CountDownLatch(1);
        BookListApi.getInstance().create(2, "雨天读", "下雨天读的书", new String[]{"10001", "10004"},
                new BookListApi.Callback() {
                    @Override
                    public void onCreateSuccess(ValueResult<Integer> result) {
                        created[0] = result;
                        done.countDown();
                    }

                    @Override
                    public void onCreateError(int code, String message) {
                        done.countDown();
                    }
                });
        // The await result is ignored: a timeout or an error callback leaves created[0] null, and
        // the next assertion fails.
        done.await(5, TimeUnit.SECONDS);
        assertNotNull(created[0]);
        // The create result must report times as exactly 1.
        assertEquals(1, created[0].times);

        // Only the first page of 20 is fetched, so the new list must appear within it.
        Map<String, String> form = BookApi.buildPagedParams(0, 20);
        String[] reply = new String[1];
        HttpChannel channel = new HttpChannel();
        // The listener keeps the data of the event as the reply string; the parse below relies on
        // it being set once the synchronous call returns.
        channel.setOnHttpEventListener((ch, event, data) -> reply[0] = (String) data);
        channel.getUrlStringSync(BookApi.getMyListUrl(2), Util.getUrledParamStr(form).getBytes("UTF-8"));
        PagedResult<BookListBean[]> mine = new BookApi().parseBookListResult(reply[0], "");
        // The last entry must be the new list: its id string equals the created value, and its
        // count of 2 matches the two book ids passed to create.
        assertEquals(String.valueOf(created[0].value), mine.data[mine.data.length - 1].id);
        assertEquals(2, mine.data[mine.data.length - 1].count);
    }
}
