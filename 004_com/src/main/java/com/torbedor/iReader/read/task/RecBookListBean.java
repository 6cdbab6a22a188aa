/*
 * Shape of the recommendation list body that ReadTaskApi parses with fastjson. It holds a total
 * and a list of books, each with an id, name, tags, description, cover, source, link and an extra
 * key and value read from JSON keys a and b.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RecBookListBean {

    public int total;
    @JSONField(name = "bookList")
    public List<BookItem2> bookList;

    public static class BookItem2 {

        @JSONField(name = "id")
        public int bookId;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "tagList")
        public List<String> tags;

        @JSONField(name = "desc")
        public String description;

        @JSONField(name = "pic")
        public String picUrl;

        @JSONField(name = "bookSource")
        public String bookSource;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "ext")
        public BookExtra extra;

        /**
         * Has no JSONField name, so fastjson binds it only from a key spelled position. Otherwise
         * it keeps 0.
         */
        public int position;


    }

    /**
     * The JSON keys are single letters a and b and map to keyName and keyValue.
     */
    public static class BookExtra {
        @JSONField(name = "a")
        public String keyName;

        @JSONField(name = "b")
        public String keyValue;
    }


}
