package com.torbedor.iReader.ui.extension.pop.item;

/** How many entries the shelf's class pop-up lists. */
public class PopItemStore {

    private static final PopItemStore INSTANCE = new PopItemStore();
    private int mCount;

    public static PopItemStore getInstance() {
        return INSTANCE;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
