package com.torbedor.iReader.message.data;

import java.io.Serializable;
import java.util.List;

/**
 * One page of messages (or of groups): the items, the id to ask the next page after, and the
 * page size.
 */
public class MsgBody implements Serializable {
    private List<MsgItemData> msgList;
    private String lastId;
    private int totalCount;

    public List<MsgItemData> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<MsgItemData> msgList) {
        this.msgList = msgList;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
