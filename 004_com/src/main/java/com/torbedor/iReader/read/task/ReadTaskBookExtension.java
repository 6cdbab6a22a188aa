/*
 * Holds one book's state within the read-for-gold task: whether it takes part (flag 1), the
 * reading time it needs, and its shelf and completion status. Two checks combine the flag with
 * doStatus: one for still in progress and one for finished.
 */
package com.torbedor.iReader.read.task;

public class ReadTaskBookExtension {
    /**
     * 1 ： 表示这本书参与正常阅读加金币任务中的一个子项
     */
    private int flag;
    /**
     * 阅读这本书所需的时间
     */
    private int needTime;
    /**
     * 0 : 图书不在bookshelf中
     * 1 : 图书在bookshelf中，阅读没有完成
     * 2 : 图书在bookshelf中，阅读完成了的
     */
    private int doStatus;

    public int getDoStatus() {
        return doStatus;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setNeedTime(int needTime) {
        this.needTime = needTime;
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    /**
     * True only for a participating book that is not yet finished. For example, flag 1 with
     * doStatus 1 gives true, flag 1 with doStatus 2 gives false, and flag 0 always gives false.
     */
    public boolean isDoStatusValid() {
        return this.flag == 1 && (doStatus == 0 || doStatus == 1);
    }

    public int getNeedTime() {
        return needTime;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * For a participating book with doStatus 2 this returns true. isDoStatusValid returns false
     * for that same book, so the two checks are never both true.
     */
    public boolean isFinished() {
        return this.flag == 1 && doStatus == 2;
    }

    @Override
    public String toString() {
        return "ReadTaskBookExtension{" +
                "flag=" + flag +
                ", doStatus=" + doStatus +
                ", needTime=" + needTime +
                '}';
    }
}
