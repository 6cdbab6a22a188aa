/*
 * Recommendation payload as fastjson maps it: the conf object becomes a ShelfConfig and the books
 * array a list of ShelfRecommendBook, with toString nesting both for logs.
 */
package com.dj.qinxian.recommend;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class ShelfRecommendBean {
    @JSONField(name = "conf")
    public ShelfConfig config;

    @JSONField(name = "books")
    public ArrayList<ShelfRecommendBook> books;

    @Override
    public String toString() {
        return "ShelfRecommendBean{" +
                "shelfConfig=" + config +
                ", shelfRecommendBookList=" + books +
                "}";
    }
}
