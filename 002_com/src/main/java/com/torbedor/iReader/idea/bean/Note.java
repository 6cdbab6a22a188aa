/*
 * Holds one note from a list of notes: counts, an author flag, text content, its circle, its User
 * and an ExtendInfo with a quoted passage, and reports UI type 5 to list code. setContent keeps
 * the content and a Spanned rendering in step. The Parcel constructor and writeToParcel copy every
 * field except that rendering in one fixed order, so the nested NoteCircle, User and ExtendInfo
 * travel with it.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

public class Note implements IdeaUiType, Parcelable {
    /**
     * Values for the type field; a new Note starts at 0, the normal type.
     */
    public static final int NOTE_TYPE_NORMAL = 0;
    public static final int NOTE_TYPE_FIRST = 1;
    private int id;
    private boolean liked;
    private int reply_num;
    private int like_num;
    private int is_author;
    private String name;
    private String ts;
    private String content;
    private NoteCircle circle;
    private User user;
    private ExtendInfo ext;
    private String rel;
    private int type = 0;

    public void setUser(User user) {
        this.user = user;
    }

    public void setReplyNum(int reply_num) {
        this.reply_num = reply_num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public String getRel() {
        return rel;
    }

    public int getReplyNum() {
        return reply_num;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getLikeNum(){
        return like_num;
    }

    public ExtendInfo getExt() {
        return ext;
    }

    public NoteCircle getCircle() {
        return circle;
    }

    public User getUser() {
        return user;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void  setIsAuthor(int is_author){
        this.is_author = is_author;
    }

    public void setLikeNum(int like_num) {
        this.like_num = like_num;
    }

    public void setExt(ExtendInfo ext) {
        this.ext = ext;
    }

    public boolean isAuthor(){
        // Only the value 1 counts as author; 0 and any other value give false.
        return is_author == 1;
    }

    public void setCircle(NoteCircle circle) {
        this.circle = circle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
        // Parses the content through ZyEditorHelper.fromHtml once per set; null or empty content
        // gives a null remarkFormat.
        remarkFormat = STR.isEmptyNull(content) ? null : ZyEditorHelper.fromHtml(content);
    }

    public boolean isLiked() {
        return liked;
    }

    public String getTs() {
        return ts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; the boolean goes out as one
        // byte, 1 for true.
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

    public Note() {
    }

    protected Note(Parcel in) {
        this.id = in.readInt();
        // Any non-zero byte reads as true.
        this.liked = in.readByte() != 0;
        this.reply_num = in.readInt();
        this.like_num = in.readInt();
        this.is_author = in.readInt();
        this.name = in.readString();
        this.ts = in.readString();
        // Content is assigned directly rather than through setContent, so remarkFormat stays null
        // on an unparceled Note.
        this.content = in.readString();
        // Nested objects are read with their own class loaders; a null written out comes back
        // null.
        this.circle = in.readParcelable(NoteCircle.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        this.ext = in.readParcelable(ExtendInfo.class.getClassLoader());
        this.rel = in.readString();
        this.type = in.readInt();
    }

    /**
     * Android uses this creator to rebuild Notes and Note arrays from a Parcel.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    @Override
    public int getUIType() {
        return 5;
    }

    /**
     * Set only by setContent and not written to the Parcel.
     */
    public Spanned remarkFormat;

}
