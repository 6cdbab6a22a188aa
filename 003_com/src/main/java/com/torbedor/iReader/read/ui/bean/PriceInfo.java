/*
 * Holds the display strings for a price: a price type, a struck-out price, the active price, a tag
 * and a discount, plus a free flag. Prices are kept as text and never parsed or compared here. The
 * class is Parcelable, and the Parcel constructor rebuilds it from the same sequence writeToParcel
 * produces.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceInfo implements Parcelable {
    public String priceType;
    public String delPrice;
    public String activePrice;
    public String tag;
    public String discount;
    /**
     * Has no getter or setter and is reached only as a public field. It crosses a Parcel as a
     * single byte.
     */
    public boolean isFree;

    public PriceInfo() {
    }

    public String getDiscount() {
        return discount;
    }

    public String getTag() {
        return tag;
    }

    public void setActivePrice(String activePrice) {
        this.activePrice = activePrice;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public void setDelPrice(String delPrice) {
        this.delPrice = delPrice;
    }

    public String getDelPrice() {
        return delPrice;
    }

    public String getActivePrice() {
        return activePrice;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes priceType, delPrice, activePrice, tag, discount and isFree in this order. The
     * constructor below reads the same six in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.priceType);
        dest.writeString(this.delPrice);
        dest.writeString(this.activePrice);
        dest.writeString(this.tag);
        dest.writeString(this.discount);
        // Writes the boolean as 1 or 0. The constructor treats any nonzero byte as true.
        dest.writeByte(this.isFree ? (byte) 1 : (byte) 0);
    }

    /**
     * Protected, so other classes normally get instances from a Parcel through CREATOR.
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
     * The static CREATOR field is what the Parcelable mechanism looks up to rebuild this type.
     * newArray returns an array filled with nulls.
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
