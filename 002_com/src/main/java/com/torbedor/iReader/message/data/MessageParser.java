/*
 * Turns message API JSON replies into MessageResult objects and throws JSONCodeException whenever
 * the reply's code is not 0; a missing code counts as -1. parseMessageList maps body.data into
 * MsgItemData items along with their ext details. parseGroups maps a body array of group headers
 * into MsgItemData rows styled msg_group, and parseResult only checks code and msg. Missing string
 * fields become "" and missing ints become 0, following the org.json opt defaults.
 */
package com.torbedor.iReader.message.data;

import com.torbedor.iReader.exception.JSONCodeException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

    public static MessageResult<MsgBody> parseMessageList(String jsonStr) throws JSONException, JSONCodeException {
        MessageResult<MsgBody> codeBodyData = new MessageResult<MsgBody>();
        JSONObject object = new JSONObject(jsonStr);
        // Defaults to -1 when code is absent, so a reply without a code is treated as a failure.
        codeBodyData.code = object.optInt("code", -1);
        MsgBody messageListData = new MsgBody();
        if (codeBodyData.code == 0) {
            // json 解析
            JSONObject body = object.optJSONObject("body");
            JSONArray data = body.optJSONArray("data");

            List<MsgItemData> listData = new ArrayList<MsgItemData>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject itemObject = data.optJSONObject(i);

                // Each string field defaults to "" when its key is absent; isRead defaults to 0,
                // which means unread.
                MsgItemData messageListItemData = new MsgItemData();
                messageListItemData.setId(itemObject.optString("id"));
                messageListItemData.setTitle(itemObject.optString("title"));
                messageListItemData.setContent(itemObject.optString("content"));
                messageListItemData.setIcon(itemObject.optString("icon"));
                messageListItemData.setUrl(itemObject.optString("url"));
                messageListItemData.setSource(itemObject.optString("source"));
                messageListItemData.setIsRead(itemObject.optInt("isRead"));
                messageListItemData.setPublishTime(itemObject.optString("publishTime"));
                messageListItemData.setType(itemObject.optString("type"));
                messageListItemData.setStyle(itemObject.optString("style"));
                messageListItemData.setResourceId(itemObject.optString("resourceId"));

                //解析ext
                JSONObject extObject = itemObject.optJSONObject("ext");
                // ext is optional; without it, getExt returns null for this item.
                if (extObject != null) {
                    MsgItemData.MsgExt msgExt = new MsgItemData.MsgExt();
                    msgExt.bookName = extObject.optString("bookName");
                    msgExt.bookId = extObject.optString("bookId");

                    JSONArray avatarListArray = extObject.optJSONArray("avatarList");
                    // avatarList and picList stay null, not empty, when their arrays are absent.
                    if (avatarListArray != null) {
                        msgExt.avatarList = new ArrayList<>();
                        for (int j = 0; j < avatarListArray.length(); j++) {
                            msgExt.avatarList.add(avatarListArray.optString(j));
                        }
                    }

                    JSONArray picList = extObject.optJSONArray("picList");
                    if (picList != null) {
                        msgExt.picList = new ArrayList<>();
                        for (int k = 0; k < picList.length(); k++) {
                            JSONObject picItemObject = picList.optJSONObject(k);
                            MsgItemData.PicItem picItem = new MsgItemData.PicItem();
                            picItem.icon = picItemObject.optString("icon");
                            picItem.url = picItemObject.optString("url");
                            msgExt.picList.add(picItem);
                        }
                    }

                    msgExt.avatar = extObject.optString("avatar");
                    msgExt.picUrl = extObject.optString("picUrl");
                    msgExt.suffix = extObject.optString("suffix");
                    msgExt.prefix = extObject.optString("prefix");
                    msgExt.source = extObject.optString("source");
                    msgExt.nick = extObject.optString("nick");
                    msgExt.authorName = extObject.optString("authorName");
                    msgExt.bannerUrl = extObject.optString("bannerUrl");
                    msgExt.isAuthor = extObject.optBoolean("isAuthor");
                    msgExt.type = extObject.optString("type");
                    msgExt.itemId = extObject.optString("itemId");
                    msgExt.commentType = extObject.optString("commentType");
                    // chaptersId is numeric and defaults to 0; sentenceId is kept as a string.
                    msgExt.chaptersId = extObject.optInt("chaptersId");
                    msgExt.sentenceId = extObject.optString("sentenceId");

                    messageListItemData.setExt(msgExt);
                }
                listData.add(messageListItemData);
            }

            messageListData.setMsgList(listData);

            //解析其他部分
            messageListData.setLastId(body.optString("lastId"));
            // Fixed at 10, whatever the number of items parsed.
            messageListData.setTotalCount(10);

            codeBodyData.data = messageListData;
        } else {
            // msg is read only on failure, so successful results keep msg "". For example,
            // {"code":3,"msg":"x"} throws with the message "code:3 msg:x".
            codeBodyData.msg = object.optString("msg");
            String msg = "code:" + codeBodyData.code + " msg:" + codeBodyData.msg;

            throw new JSONCodeException(codeBodyData.code, msg);
        }
        return codeBodyData;
    }

    public static MessageResult<Object> parseResult(String jsonStr) throws JSONException, JSONCodeException {
        MessageResult<Object> codeBodyData = new MessageResult<Object>();
        JSONObject object = new JSONObject(jsonStr);
        codeBodyData.code = object.optInt("code", -1);
        // Here msg is read before the check and thrown bare, without the "code:" prefix used by
        // the other two parsers.
        codeBodyData.msg = object.optString("msg");
        // 成功 code ==0
        if (codeBodyData.code != 0) {
            throw new JSONCodeException(codeBodyData.code, codeBodyData.msg);
        }
        // data is never set, so a successful result holds only code 0 and msg.
        return codeBodyData;
    }

    public static MessageResult<MsgBody> parseGroups(String jsonStr) throws JSONException, JSONCodeException {
        MessageResult<MsgBody> codeBodyData = new MessageResult<MsgBody>();
        JSONObject resultObj = new JSONObject(jsonStr);
        codeBodyData.code = resultObj.optInt("code", -1);
        MsgBody messageListData = new MsgBody();
        if (codeBodyData.code == 0) {
            // json 解析
            JSONArray body = resultObj.optJSONArray("body");

            List<MsgItemData> listData = new ArrayList<MsgItemData>();
            for (int i = 0; i < body.length(); i++) {
                JSONObject itemObj = body.optJSONObject(i);

                String content = itemObj.optString("title");
                MsgItemData groupMsg = new MsgItemData();
                // header各字段与groupMsg各字段的对应关系:
                // header   groupMsg
                // title    content
                // group_name   title
                groupMsg.setTitle(itemObj.optString("group_name"));
                groupMsg.setType(itemObj.optString("group_type"));
                groupMsg.setIcon(itemObj.optString("icon"));
                String timeStamp = itemObj.optString("timestamp");
                groupMsg.setPublishTime(timeStamp);
                groupMsg.setContent(content);
                //阅读状态
                if ("0".equals(timeStamp)) {
                    groupMsg.setIsRead(1);
                } else {
                    groupMsg.setIsRead(0);
                }
                // Every group row gets this fixed style, which MsgItemData.getStyleName returns.
                groupMsg.setStyle("msg_group");

                listData.add(groupMsg);
            }

            messageListData.setMsgList(listData);

            //解析其他部分
            messageListData.setLastId("");

            codeBodyData.data = messageListData;
        } else {
            codeBodyData.msg = resultObj.optString("msg");
            String msg = "code:" + codeBodyData.code + " msg:" + codeBodyData.msg;

            throw new JSONCodeException(codeBodyData.code, msg);
        }
        return codeBodyData;
    }
}
