/*
 * Carries the values one exposure report needs for a shown item, with no logic of its own. Most
 * fields are public, so callers set them directly and read them back through plain getters. Only
 * itemType, showLocation, resStyle and the two timestamps also have setters. The timestamps alone
 * are private, so they change only through those setters.
 */
package com.torbedor.iReader.adThird;

/**
 * What the exposure log reports about one item shown on a page (a book cover, a shelf button):
 * where it shows, which item it is, and when it last came into view.
 */
public class BookEvent {
    public String itemId;
    public String itemType;
    /**
     * Unset int fields such as posNumber and bookSource read as 0, while unset string fields read
     * as null, so their getters return null.
     */
    public int posNumber;
    public String contentStyle;
    public String content;
    public String showLocation;
    public String resId;
    public String resStyle;
    public String searchWord;
    public String event_type;
    public String barTab;
    public String position;
    public int bookSource;
    /**
     * Both timestamps stay 0 until set. This class fixes no unit or clock for them and does not
     * check that the expose time comes after the attach time.
     */
    private long attachToWindowTime;
    private long lastExposeTime;

    public String getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public int getPosNumber() {
        return posNumber;
    }

    public String getContentStyle() {
        return contentStyle;
    }

    public String getContent() {
        return content;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public String getResId() {
        return resId;
    }

    public String getResStyle() {
        return resStyle;
    }

    public void setResStyle(String resStyle) {
        this.resStyle = resStyle;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public String getEvent_type() {
        return event_type;
    }

    public String getBarTab() {
        return barTab;
    }

    public String getPosition() {
        return position;
    }

    public int getBookSource() {
        return bookSource;
    }

    public long getAttachToWindowTime() {
        return attachToWindowTime;
    }

    public void setAttachToWindowTime(long attachToWindowTime) {
        this.attachToWindowTime = attachToWindowTime;
    }

    public long getLastExposeTime() {
        return lastExposeTime;
    }

    public void setLastExposeTime(long lastExposeTime) {
        this.lastExposeTime = lastExposeTime;
    }
}
