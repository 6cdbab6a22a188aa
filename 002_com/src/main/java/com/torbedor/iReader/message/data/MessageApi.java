/*
 * Sends a message request through MessageHttpRequest and checks the JSON reply's code with
 * MessageParser.parseResult before reporting to an ActionCallback. requestRaw uses GET with no
 * extra params and hands back the reply text, while requestParsed uses POST with the given params
 * and hands back the parsed MessageResult. A null callback still lets the request go out, but its
 * outcome is dropped.
 */
package com.torbedor.iReader.message.data;

import java.util.Map;

public class MessageApi {

    /**
     * 请求原生json字符串
     * @param path
     * @param callback
     */
    public void requestRaw(String path, final ActionCallback<String> callback) {
        MessageHttpRequest messageHttpRequest = new MessageHttpRequest(path, null);
        messageHttpRequest.getRequest(new ResultCallback<String>() {
            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    // Failures reach the caller as the exception's toString text, since this
                    // callback is typed to String.
                    callback.onActionFailed(e.toString());
                }
            }

            @Override
            public void onComplete(String s) {
                if (callback != null) {
                    try {
                        // throws if the response code is not 0
                        MessageParser.parseResult(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onActionFailed(e.toString());
                        return;
                    }
                    // The raw reply is passed on unchanged, not the parsed result; parsing here
                    // only serves to reject non-zero codes.
                    String data = s;
                    callback.onActionSuccess(data);
                }
            }
        });
    }

    /**
     * 请求被解释过的数据生成的MessageResult
     * @param path
     * @param callback
     */
    public void requestParsed(String path, Map<String, String> params, final ActionCallback<Object> callback) {
        MessageHttpRequest messageHttpRequest = new MessageHttpRequest(path, params);
        messageHttpRequest.postRequest(new ResultCallback<String>() {
            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    // Unlike requestRaw, the exception object itself is passed as the failure
                    // value.
                    callback.onActionFailed(e);
                }
            }

            @Override
            public void onComplete(String s) {
                if (callback != null) {
                    MessageResult<Object> objectMessageResult;
                    try {
                        objectMessageResult = MessageParser.parseResult(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onActionFailed(e);
                        return;
                    }
                    // Only code and msg are filled in, because parseResult leaves data null.
                    callback.onActionSuccess(objectMessageResult);
                }
            }
        });
    }

}
