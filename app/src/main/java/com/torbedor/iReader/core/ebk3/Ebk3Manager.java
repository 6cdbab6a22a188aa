package com.torbedor.iReader.core.ebk3;

/** Whether an EBK3 book waits for its purchase to end when the reader comes back (then it is closed). */
public class Ebk3Manager {
    private static final Ebk3Manager INSTANCE = new Ebk3Manager();
    private volatile boolean pending;

    public static Ebk3Manager getInstance() {
        return INSTANCE;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
