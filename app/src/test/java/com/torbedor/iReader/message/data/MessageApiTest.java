/*
 * Drives the message HTTP APIs directly. list fetches one group's notices, act posts an action
 * with an ids parameter, and unreadNotices asks for the unread count. Each helper turns its
 * callback into a CompletableFuture and blocks for up to 5 seconds, so a failure callback surfaces
 * as an ExecutionException and no answer as a TimeoutException. The test depends on server state:
 * it marks the newest system message read, then deletes it.
 */
package com.torbedor.iReader.message.data;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.message.MessageCountRequester;
import com.torbedor.iReader.app.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageApiTest {

    /**
     * Package-visible so MessageCentreTest can check the server's list after acting through the
     * UI.
     */
    static List<MsgItemData> list(String group) throws Exception {
        CompletableFuture<MsgBody> page = new CompletableFuture<>();
        new MessageListApi().loadMessageList("notice", group, "", new ResultCallback<MessageResult<MsgBody>>() {
            @Override
            public void onFail(Exception e) {
                page.completeExceptionally(e);
            }

            @Override
            public void onComplete(MessageResult<MsgBody> result) {
                page.complete(result.data);
            }
        });
        return page.get(5, TimeUnit.SECONDS).getMsgList();
    }

    /**
     * Sends ids as the only parameter; a failure reply is wrapped in an Exception carrying its
     * text.
     */
    private static void act(String path, String ids) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        new MessageApi().requestParsed(path, Collections.singletonMap("ids", ids), new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(Object o) {
                done.complete(o);
            }

            @Override
            public void onActionFailed(Object o) {
                done.completeExceptionally(new Exception(String.valueOf(o)));
            }
        });
        done.get(5, TimeUnit.SECONDS);
    }

    private static int unreadNotices() throws Exception {
        CompletableFuture<Integer> count = new CompletableFuture<>();
        new MessageCountRequester().request(URL.URL_BASE_PHP + MessageHttpRequest.HAS_NEW_PATH,
                new MessageCountRequester.ResultCallback() {
                    @Override
                    public void onSuccess(List<MessageCountRequester.MessageCount> list) {
                        // Only the first count entry of the response is used.
                        count.complete(list.get(0).count);
                    }

                    @Override
                    public void onFail(Exception e) {
                        count.completeExceptionally(e);
                    }
                });
        return count.get(5, TimeUnit.SECONDS);
    }

    /** A message read counts no more as unread; a deleted one leaves its group. */
    @Test
    public void messageIsReadThenDeleted() throws Exception {
        List<MsgItemData> system = list("system");
        assertEquals(2, system.size());
        MsgItemData newest = system.get(0);
        assertEquals(0, newest.getIsRead());
        // Taken before reading, so the next check measures a drop of exactly one from this value.
        int unread = unreadNotices();

        act(MessageHttpRequest.SET_READ_PATH, newest.getId());
        assertEquals(1, list("system").get(0).getIsRead());
        assertEquals(unread - 1, unreadNotices());

        // Batch delete given one id removes only that message; m1, the other system message, is
        // left.
        act(MessageHttpRequest.DELETE_PATH + MessageHttpRequest.DEL_BATCH_PARAMS, newest.getId());
        system = list("system");
        assertEquals(1, system.size());
        assertEquals("m1", system.get(0).getId());
    }
}
