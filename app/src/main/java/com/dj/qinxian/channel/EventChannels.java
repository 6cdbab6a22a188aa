package com.dj.qinxian.channel;

/** The topics of the behaviour queues (the backend files each upload under its topic). */
public class EventChannels {
    /** The real-time repair queue: what the chapter end showed, reading time sent at once. */
    public static final String chapterEndShown = "chapter_end_shown";
    /** The user-centre queue. */
    public static final String userCenterEvent = "user_center_event";
    /** The reading-history queue (the books read and for how long). */
    public static final String READ_HISTORY_TOPIC = "read_history";
}
