/*
 * Describes one reading-recall push: title and body text, read and push time values, action and
 * link codes, a target audience key, and a book id or url. Two getters derive values: getPushTime
 * returns a fixed value for one customer id, and getPushType turns the target key into a display
 * label. getTestData builds a filled sample. The object travels between components as a Parcelable
 * whose write order and read order must match.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torbedor.iReader.app.Device;

import java.util.HashMap;
import java.util.Map;

public class ReadRecallPushConfig implements Parcelable {
    private int incrId;
    private String title;
    private String content;
    private int readTime;
    private int pushTime;
    private int action;
    private int link;
    private String bookId;
    private String url;
    private String target;

    public ReadRecallPushConfig() {
    }

    /**
     * 本地测试使用
     */
    public static ReadRecallPushConfig getTestData() {
        // The sample leaves incrId and action at 0 and target at null, so its getPushType()
        // returns an empty string.
        ReadRecallPushConfig config = new ReadRecallPushConfig();
        config.pushTime = 1;
        config.readTime = 1;
        config.link = 10;
        config.bookId = "12086683";
        config.title = "@少侠，天玄女帝向你发来联姻申请";
        config.content = "✅接受 I ❎拒绝";
        config.url = "https://bookstore.example/rank/index?pk=MF0062&flag=1&rankId=38819";
        return config;
    }

    public int getAction() {
        return action;
    }

    public String getBookId() {
        return bookId;
    }

    public String getContent() {
        return content;
    }

    public int getIncrId() {
        return incrId;
    }

    public int getLink() {
        return link;
    }

    public int getPushTime() {
        // When Device.CUSTOMER_ID equals "124002", the stored pushTime is ignored and 5 is
        // returned. For that id, setPushTime has no visible effect through this getter.
        if ("124002".equals(Device.CUSTOMER_ID)) {
            return 5;
        }
        return pushTime;
    }

    public String getPushType() {
        // The map is rebuilt on every call. "new" and "new_withdraw" give the same label, and a
        // null or unknown target finds nothing, so the method returns "" rather than null.
        Map<String, String> map = new HashMap<>();
        map.put("new", "所有新用户");
        map.put("new_male", "男频新用户");
        map.put("new_female", "女频新用户");
        map.put("new_withdraw", "所有新用户");
        map.put("limit", "指定用户");
        String label = map.get(target);
        if (TextUtils.isEmpty(label)) {
            label = "";
        }
        return label;
    }

    public int getReadTime() {
        return readTime;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIncrId(int incrId) {
        this.incrId = incrId;
    }

    public void setLink(int link) {
        this.link = link;
    }

    public void setPushTime(int pushTime) {
        this.pushTime = pushTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints the stored pushTime, not the value that getPushTime may substitute.
        return "ReadRecallPushConfig{" +
                "incrId=" + incrId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", readTime=" + readTime +
                ", pushTime=" + pushTime +
                ", action=" + action +
                ", link=" + link +
                ", bookId='" + bookId + '\'' +
                ", url='" + url + '\'' +
                ", target='" + target + '\'' +
                '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * All five ints are written before the five strings, and the Parcel constructor must read them
     * in this exact sequence. The raw pushTime field is written, not the getPushTime result.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.incrId);
        dest.writeInt(this.readTime);
        dest.writeInt(this.pushTime);
        dest.writeInt(this.action);
        dest.writeInt(this.link);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.bookId);
        dest.writeString(this.url);
        dest.writeString(this.target);
    }

    protected ReadRecallPushConfig(Parcel in) {
        this.incrId = in.readInt();
        this.readTime = in.readInt();
        this.pushTime = in.readInt();
        this.action = in.readInt();
        this.link = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.bookId = in.readString();
        this.url = in.readString();
        this.target = in.readString();
    }

    public static final Creator<ReadRecallPushConfig> CREATOR = new Creator<ReadRecallPushConfig>() {
        @Override public ReadRecallPushConfig createFromParcel(Parcel source) {return new ReadRecallPushConfig(source);}

        @Override public ReadRecallPushConfig[] newArray(int size) {return new ReadRecallPushConfig[size];}
    };
}
