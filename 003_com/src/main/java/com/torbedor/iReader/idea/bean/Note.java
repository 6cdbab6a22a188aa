/*
 * Parcelable note record with author, counts, circle and optional extended info, plus a Spanned
 * rendering of its HTML content for display. setContent keeps content and remarkFormat in step;
 * parceling carries every field except remarkFormat, in a fixed order that the Parcel constructor
 * reads back.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

public class Note implements IdeaListItem, Parcelable {

    /**
     * Values for type; a new Note starts as NOTE_TYPE_NORMAL.
     */
    public static final int NOTE_TYPE_NORMAL = 0;
    public static final int NOTE_TYPE_FIRST = 1;

    private int id;
    private boolean liked;
    private int reply_num;
    private int like_num;
    /**
     * Raw flag; isAuthor treats only 1 as true.
     */
    private int is_author;
    private String name;
    private String ts;
    private String content;
    /**
     * Derived from content by setContent and not written to a Parcel.
     */
    public Spanned remarkFormat;
    private NoteCircle circle;
    private User user;
    private ExtendInfo ext;
    private String rel;
    private int type;

    public Note() {
        type = NOTE_TYPE_NORMAL;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setReplyNum(int reply_num) {
        this.reply_num = reply_num;
    }

    public ExtendInfo getExt() {
        return ext;
    }

    public int getLikeNum() {
        return like_num;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getReplyNum() {
        return reply_num;
    }

    public String getTs() {
        return ts;
    }

    public String getRel() {
        return rel;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    /**
     * 1 gives true; 0, 2 or any other value gives false.
     */
    public boolean isAuthor() {
        return is_author == 1;
    }

    public void setLikeNum(int like_num) {
        this.like_num = like_num;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Parses content as HTML through ZyEditorHelper.fromHtml; when STR.isEmptyNull reports it
     * empty, remarkFormat becomes null instead.
     */
    public void setContent(String content) {
        this.content = content;
        remarkFormat = STR.isEmptyNull(content) ? null : ZyEditorHelper.fromHtml(content);
    }

    public void setExt(ExtendInfo ext) {
        this.ext = ext;
    }

    public void setIsAuthor(int is_author) {
        this.is_author = is_author;
    }

    public void setCircle(NoteCircle circle) {
        this.circle = circle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NoteCircle getCircle() {
        return circle;
    }

    public User getUser() {
        return user;
    }

    @Override
    public int getUIType() {
        return 5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract with the Parcel constructor, so a new field must be added
     * to both at the same position; liked is sent as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.reply_num);
        dest.writeInt(this.like_num);
        dest.writeInt(this.is_author);
        dest.writeString(this.name);
        dest.writeString(this.ts);
        dest.writeString(this.content);
        dest.writeParcelable(this.circle, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.ext, flags);
        dest.writeString(this.rel);
        dest.writeInt(this.type);
    }

    /**
     * Assigns content directly rather than through setContent, so remarkFormat stays null after
     * unparceling until setContent is called; any nonzero liked byte reads as true.
     */
    protected Note(Parcel in) {
        this.id = in.readInt();
        this.liked = in.readByte() != 0;
        this.reply_num = in.readInt();
        this.like_num = in.readInt();
        this.is_author = in.readInt();
        this.name = in.readString();
        this.ts = in.readString();
        this.content = in.readString();
        this.circle = in.readParcelable(NoteCircle.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        this.ext = in.readParcelable(ExtendInfo.class.getClassLoader());
        this.rel = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
