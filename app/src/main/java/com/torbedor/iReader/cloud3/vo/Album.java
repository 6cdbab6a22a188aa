package com.torbedor.iReader.cloud3.vo;

/**
 * A voice album the user owns (parsed from the asset list JSON).
 */
public class Album extends CloudItem {
    public int id;
    public int type;
    public String name;
    public String author;
    public long updateTime;

    @Override
    public String getPinYin() {
        return name == null ? "" : name.toLowerCase();
    }

    @Override
    public long getTime() {
        return updateTime;
    }
}
