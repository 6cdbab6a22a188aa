package com.torbedor.iReader.ui.fetcher;

/**
 * The super-submit answer (SuperSubmitFetcher): its switch, task and the tip's title and content that
 * SuperSubmitDialog shows.
 */
public class SuperSubmitBean {
    private int open;
    private int taskId;
    private String title;
    private String content;

    public void setOpen(int open) {
        this.open = open;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
