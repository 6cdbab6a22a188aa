package com.torbedor.iReader.core.valviVio.bean;

/** A button of a paid chapter's order page: its text, what it does (mType), its link and detail. */
public class FeeButton {
    public String mName;
    /** api_command, half_h5, full_h5, go_similar_book, video_ad, get_mb ... */
    public String mType;
    public String mUrl;
    public String detailType;
}
