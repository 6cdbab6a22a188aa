/*
 * Holds one recall push for a reader: its id, title, content, read and push times, action, link,
 * book id, target page url and target audience code. getPushTime and getPushType derive their
 * results instead of returning the stored field. getTestData builds a fixed sample for checking
 * the push flow by hand. The class is Parcelable: writeToParcel sends the five ints first and then
 * the five strings, and the Parcel constructor reads them back in that order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torbedor.iReader.app.Device;

import java.util.HashMap;
import java.util.Map;

public class ReadRecallPushConfig implements Parcelable {
    /**
     * 唯一id
     */
    private int incrId;
    /*
     * 标题
     */
    private String title;
    /*
     * 内容
     */
    private String content;
    /*
     * 阅读时间
     */
    private int readTime;
    /*
     *推送时间
     */
    private int pushTime;
    private int action;
    private int link;
    private String bookId;
    /*
     *跳转链接
     */
    private String url;
    /*
     *推送类型
     */
    private String target;


    /**
     * Fills pushTime and readTime with 1, link with 10, and sets a book id, title, content and
     * url. incrId and action stay 0 and target stays null, so getPushType on this sample returns
     * "".
     */
    public static ReadRecallPushConfig getTestData(){
        ReadRecallPushConfig config = new ReadRecallPushConfig();
        config.pushTime = 1;
        config.readTime = 1;
        config.link = 10;
        config.bookId = "12086683";
        config.title = "@少侠，天玄女帝向你发来联姻申请";
        config.content = "✅接受 I ❎拒绝";
        config.url = "https://store.example/book/rank/index?pk=MF0062&flag=1&rankId=38819";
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

    /**
     * When Device.CUSTOMER_ID equals the fixed string, the getter returns 5 whatever pushTime
     * holds. Otherwise it returns the stored value. Calling equals on the literal means a null
     * CUSTOMER_ID simply fails the check.
     */
    public int getPushTime() {
        if("124002".equals(Device.CUSTOMER_ID))
            return 5;
        return pushTime;
    }
    /**
     * Builds a new lookup map on every call that turns the target code into a readable audience
     * label. "new" and "new_withdraw" share the same label.
     */
    public String getPushType() {
        // 推送类型
        Map<String, String> pushTypeMap = new HashMap<>();
        pushTypeMap.put("new", "所有新用户");
        pushTypeMap.put("new_male", "男频新用户");
        pushTypeMap.put("new_female", "女频新用户");
        pushTypeMap.put("new_withdraw", "所有新用户");
        pushTypeMap.put("limit", "指定用户");
        // HashMap accepts a null key, so a null or unknown target yields null here instead of
        // throwing.
        String pushType = pushTypeMap.get(target);
        // TextUtils.isEmpty treats null as empty, so the method never returns null.
        if(TextUtils.isEmpty(pushType)){
            pushType = "";
        }
        return pushType;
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

    /**
     * Prints the stored pushTime, not the adjusted value from getPushTime.
     */
    @Override
    public String toString() {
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

    public ReadRecallPushConfig() {
    }

    public static final Parcelable.Creator<ReadRecallPushConfig> CREATOR = new Parcelable.Creator<ReadRecallPushConfig>() {
        @Override
        public ReadRecallPushConfig createFromParcel(Parcel source) {
            return new ReadRecallPushConfig(source);
        }

        @Override
        public ReadRecallPushConfig[] newArray(int size) {
            return new ReadRecallPushConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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

    /**
     * Must stay aligned with writeToParcel: incrId, readTime, pushTime, action and link, then
     * title, content, bookId, url and target.
     */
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
}
