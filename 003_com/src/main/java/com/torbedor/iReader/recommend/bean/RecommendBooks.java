/*
 * Wraps a fastjson-parsed book list and a show flag as DataWrapper data that returns itself and
 * never reports more pages.
 */
package com.torbedor.iReader.recommend.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.dj.guaman.model.DataWrapper;

import java.util.List;

public class RecommendBooks implements DataWrapper<RecommendBooks> {
    @JSONField(name = "books")
    public List<BookItem2> books;
    @JSONField(name = "is_show")
    public boolean isShow;

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public RecommendBooks getData() {
        return this;
    }

    @Override
    public boolean isEmpty() {
        // A null list and an empty list both count as empty; isShow is not checked.
        return books == null || books.size() == 0;
    }
}
