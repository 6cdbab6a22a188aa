package com.dj.qinxian.task;

/** A reading event task shown at a chapter's end: its id, title and reward. */
public class EventTask {
    public String id;
    public String title;
    public int reward;
}
