package com.dj.qinxian.task;

/** A task the server puts at a chapter's end for a while (its id, text, link and reward). */
public class DynamicTask {
    public String id;
    public String title;
    public String url;
    public int reward;

    /** Another task, or the same task changed. */
    public boolean differsFrom(DynamicTask other) {
        return other == null || !eq(id, other.id) || !eq(title, other.title) || !eq(url, other.url) || reward != other.reward;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
