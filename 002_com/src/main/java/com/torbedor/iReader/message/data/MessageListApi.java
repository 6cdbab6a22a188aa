/*
 * Fetches either the messages of one group or the list of groups with a GET through
 * MessageHttpRequest, and parses the reply with MessageParser into a MessageResult of MsgBody.
 * Transport failures are replaced by a fresh NetworkErrorException. Parse errors and non-zero
 * codes reach the callback as the thrown exception.
 */
package com.torbedor.iReader.message.data;

import android.accounts.NetworkErrorException;

import java.util.HashMap;
import java.util.Map;

public class MessageListApi {
    /**
     * The callback must be non-null, because it is invoked without a check, unlike in MessageApi.
     */
    public void loadMessageList(String type, String groupType, String lastId, final ResultCallback<MessageResult<MsgBody>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", type);
        params.put("groupType", groupType);
        params.put("lastId", lastId);
        params.put("size", MessageHttpRequest.PAGE_SIZE);

        MessageHttpRequest messageHttpRequest = new MessageHttpRequest(MessageHttpRequest.LIST_BY_GROUP_PATH, params);
        messageHttpRequest.getRequest(new ResultCallback<String>() {
            @Override
            public void onFail(Exception e) {
                // The original exception e is discarded here.
                callback.onFail(new NetworkErrorException());
            }

            @Override
            public void onComplete(String s) {
                try {
                    MessageResult<MsgBody> messageListData = MessageParser.parseMessageList(s);
                    callback.onComplete(messageListData);
                } catch (Exception e) {
                    // Catches both JSONException and JSONCodeException; for example, a reply with
                    // code 3 and msg x fails with the message "code:3 msg:x".
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * Same flow as loadMessageList, but only moduleType is sent and the reply body is parsed as an
     * array of groups.
     */
    public void loadGroups(String type, final ResultCallback<MessageResult<MsgBody>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", type);

        MessageHttpRequest messageHttpRequest = new MessageHttpRequest(MessageHttpRequest.GROUPS_PATH, params);
        messageHttpRequest.getRequest(new ResultCallback<String>() {
            @Override
            public void onFail(Exception e) {
                callback.onFail(new NetworkErrorException());
            }

            @Override
            public void onComplete(String s) {
                try {
                    MessageResult<MsgBody> messageListData = MessageParser.parseGroups(s);
                    callback.onComplete(messageListData);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(e);
                }
            }
        });
    }

}
