/*
 * Parcelable description of a circle attached to a note: name, image, type, description and code
 * strings with plain getters and setters.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteCircle implements Parcelable {
    private String circle_name;
    private String image;
    private String circle_type;
    private String circle_desc;
    private String circle_code;

    /**
     * Leaves all five strings null for the setters to fill.
     */
    public NoteCircle() {}

    public String getCircleName() {
        return circle_name;
    }

    public String getImage() {
        return image;
    }

    public void setCircleCode(String circle_code) {
        this.circle_code = circle_code;
    }

    public String getCircleType() {
        return circle_type;
    }

    public void setCircleName(String circle_name) {
        this.circle_name = circle_name;
    }

    public void setCircleType(String circle_type) {
        this.circle_type = circle_type;
    }

    public void setCircleDesc(String circle_desc) {
        this.circle_desc = circle_desc;
    }

    public String getCircleDesc() {
        return circle_desc;
    }

    public String getCircleCode() {
        return circle_code;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes image first and name fourth, an order unlike the field declarations; the Parcel
     * constructor reads in exactly this order, so any change must be made to both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.circle_type);
        dest.writeString(this.circle_desc);
        dest.writeString(this.circle_name);
        dest.writeString(this.circle_code);
    }

    /**
     * Reads back in write order; a string written as null comes back null.
     */
    protected NoteCircle(Parcel in) {
        this.image = in.readString();
        this.circle_type = in.readString();
        this.circle_desc = in.readString();
        this.circle_name = in.readString();
        this.circle_code = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a circle and newArray to allocate typed arrays.
     */
    public static final Creator<NoteCircle> CREATOR = new Creator<NoteCircle>() {
        @Override
        public NoteCircle createFromParcel(Parcel source) {
            return new NoteCircle(source);
        }

        @Override
        public NoteCircle[] newArray(int size) {
            return new NoteCircle[size];
        }
    };
}
