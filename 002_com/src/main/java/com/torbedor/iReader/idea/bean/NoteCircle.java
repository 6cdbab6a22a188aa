/*
 * Describes the circle a note belongs to with five strings: image, type, description, name and
 * code. These are read and written through getters and setters and carried across Android Parcels.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteCircle implements Parcelable {
    private String image;
    private String circle_type;
    private String circle_desc;
    private String circle_name;
    private String circle_code;

    public String getCircleDesc() {
        return circle_desc;
    }

    public void setCircleDesc(String circle_desc) {
        this.circle_desc = circle_desc;
    }

    public void setCircleName(String circle_name) {
        this.circle_name = circle_name;
    }

    public void setCircleCode(String circle_code) {
        this.circle_code = circle_code;
    }

    public String getCircleType() {
        return circle_type;
    }

    public String getImage() {
        return image;
    }

    public String getCircleName() {
        return circle_name;
    }

    public String getCircleCode() {
        return circle_code;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCircleType(String circle_type) {
        this.circle_type = circle_type;
    }


    @Override
    public int describeContents() {
        // No file descriptors are held, so no special contents flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five strings are written in declaration order, and the Parcel constructor must read
        // them in the same order or the fields will shift into one another.
        dest.writeString(this.image);
        dest.writeString(this.circle_type);
        dest.writeString(this.circle_desc);
        dest.writeString(this.circle_name);
        dest.writeString(this.circle_code);
    }

    public NoteCircle() {
    }

    /**
     * Null strings written out come back null.
     */
    protected NoteCircle(Parcel in) {
        this.image = in.readString();
        this.circle_type = in.readString();
        this.circle_desc = in.readString();
        this.circle_name = in.readString();
        this.circle_code = in.readString();
    }

    /**
     * Lets Android rebuild NoteCircle objects and arrays, for example when a Note holding one is
     * unparceled.
     */
    public static final Parcelable.Creator<NoteCircle> CREATOR = new Parcelable.Creator<NoteCircle>() {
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
