package com.torbedor.iReader.task.gold2.bean;

/**
 * What the server says of a coin task taken: the coins paid, when, and how often today.
 */
public class TaskResponseBean {
    public int coin;
    public long lastGetTime;
    public int hasCompletedCounts;
}
