package com.torbedor.iReader.task.gold2.bean;

/**
 * The coin task at a book's end (types 28, 29), with its bubble.
 */
public class GoldReadEndBubbleTask extends RedEnvelopesTask {
    private Bubble bubble;

    public Bubble getBubble() {
        return bubble;
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
    }
}
