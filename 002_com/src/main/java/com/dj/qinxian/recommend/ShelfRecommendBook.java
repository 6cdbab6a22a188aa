/*
 * Bookshelf recommendation entry, extending BookEvent, that fastjson fills from the keys in each
 * JSONField; itemType carries no annotation. getSubtitle joins category and description for
 * display, and toString lists most fields for logging.
 */
package com.dj.qinxian.recommend;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.adThird.BookEvent;

public class ShelfRecommendBook extends BookEvent {
    @JSONField(name = "id")
    public int bookId; // id
    @JSONField(name = "bookName")
    public String bookName; // 书名
    @JSONField(name = "bookRating")
    public String bookRating; // 评分
    @JSONField(name = "recommendText")
    public String recommendText; // 推荐语
    @JSONField(name = "picUrl")
    public String picUrl; // 封面图片
    @JSONField(name = "url")
    public String url; // 链接地址
    @JSONField(name = "subCategory")
    public String subCategory;
    @JSONField(name = "desc")
    public String desc;

    public int itemType;

    /**
     * Falls back to desc alone when subCategory is null or empty; otherwise it joins both, so
     * subCategory Fantasy with desc Completed gives Fantasy | Completed.
     */
    public String getSubtitle() {
        return TextUtils.isEmpty(subCategory) ? desc : subCategory + " | " + desc;
    }

    @Override
    public String toString() {
        return "ShelfRecommendBook{" +
                "bookId=" + bookId +
                ", bookName='" + bookName + '\'' +
                ", bookRating='" + bookRating + '\'' +
                ", recommendText='" + recommendText + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", url='" + url + '\'' +
                ", desc='" + desc + '\'' +

                ", itemType=" + itemType +
                '}';
    }
}
