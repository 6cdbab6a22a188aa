/*
 * Wraps a parsed list of recommended books, plus a visibility flag, as a single page of paging
 * data that returns itself as its own data.
 */
package com.torbedor.iReader.recommend.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RecommendBookList implements com.dj.qinxian.paging.PageData<RecommendBookList> {

    @JSONField(name = "is_show")
    public boolean isShow;
    @JSONField(name = "books")
    public List<RecommendBook> books;


    @Override
    public RecommendBookList getData() {
        return this;
    }

    @Override
    public boolean hasMore() {
        // The list always arrives whole, so paging never asks for a next page.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Both a missing list and a list with zero books count as empty.
        return books == null || books.size() == 0;
    }

}
