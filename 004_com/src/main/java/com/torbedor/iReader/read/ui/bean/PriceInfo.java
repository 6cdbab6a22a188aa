/*
 * Holds price fields as strings plus an isFree flag, with accessors for the strings and Parcelable
 * support that writes the six fields in a fixed order and reads them back the same way.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceInfo implements Parcelable {
    /**
     * Prices stay strings, so no parsing or number formatting happens here, and a null string
     * stays null through the parcel.
     */
    public String priceType;
    public String delPrice;
    public String activePrice;
    public String tag;
    public String discount;
    /**
     * Public field with no accessor; parceled as a single byte, 1 for true and 0 for false.
     */
    public boolean isFree;


    public String getActivePrice() {
        return activePrice;
    }

    public void setActivePrice(String activePrice) {
        this.activePrice = activePrice;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public void setDelPrice(String delPrice) {
        this.delPrice = delPrice;
    }

    public String getTag() {
        return tag;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDelPrice() {
        return delPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.priceType);
        dest.writeString(this.delPrice);
        dest.writeString(this.activePrice);
        dest.writeString(this.tag);
        dest.writeString(this.discount);
        dest.writeByte(this.isFree ? (byte) 1 : (byte) 0);
    }

    public PriceInfo() {
    }

    /**
     * Must mirror writeToParcel field by field; any nonzero byte reads back as true.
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
     * Lets Android rebuild PriceInfo objects and arrays from a parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<PriceInfo> CREATOR = new Parcelable.Creator<PriceInfo>() {
        @Override
        public PriceInfo createFromParcel(Parcel source) {
            return new PriceInfo(source);
        }

        @Override
        public PriceInfo[] newArray(int size) {
            return new PriceInfo[size];
        }
    };

}
