package com.torbedor.iReader.ui.extension.pop.item;

/** An entry of a menu: its text, icon and id (what a click reports). */
public class MenuItem {

    public String mName;
    public int mImageId;
    public int mId;

    public MenuItem(String name, int imageId, int id) {
        mName = name;
        mImageId = imageId;
        mId = id;
    }

    @Override
    public String toString() {
        return mName;
    }
}
