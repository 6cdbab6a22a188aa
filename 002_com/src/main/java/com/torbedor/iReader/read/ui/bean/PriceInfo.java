/*
 * Bundles five price strings and a free flag so they can be handed between Android components
 * through a Parcel. Every string is passed along as is, with no parsing or formatting.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Price display fields, with prices held as strings.
 */
public class PriceInfo implements Parcelable {
    /**
     * isFree has no getter or setter and is reached as a public field; it is parceled as a single
     * byte.
     */
    public boolean isFree;
    public String priceType;
    public String tag;
    public String delPrice;
    public String activePrice;
    public String discount;

    public String getDelPrice() {
        return delPrice;
    }

    public void setDelPrice(String delPrice) {
        this.delPrice = delPrice;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setActivePrice(String activePrice) {
        this.activePrice = activePrice;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getTag() {
        return tag;
    }

    public String getDiscount() {
        return discount;
    }

    public String getActivePrice() {
        return activePrice;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Order: priceType, delPrice, activePrice, tag, discount, isFree. The Parcel constructor must
     * read them in this same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.priceType);
        dest.writeString(this.delPrice);
        dest.writeString(this.activePrice);
        dest.writeString(this.tag);
        dest.writeString(this.discount);
        // The byte written is always 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.isFree ? (byte) 1 : (byte) 0);
    }

    public PriceInfo() {
    }

    /**
     * Null strings survive the round trip, because Parcel writes and reads a null marker for them.
     */
    protected PriceInfo(Parcel in) {
        this.priceType = in.readString();
        this.delPrice = in.readString();
        this.activePrice = in.readString();
        this.tag = in.readString();
        this.discount = in.readString();
        this.isFree = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field the Parcelable contract looks up to rebuild PriceInfo objects
     * and arrays.
     */
    public static final Creator<PriceInfo> CREATOR = new Creator<PriceInfo>() {
        @Override public PriceInfo createFromParcel(Parcel source) {return new PriceInfo(source);}

        @Override public PriceInfo[] newArray(int size) {return new PriceInfo[size];}
    };
}
