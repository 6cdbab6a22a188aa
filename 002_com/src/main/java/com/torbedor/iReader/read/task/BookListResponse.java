/*
 * Fastjson model for a book list response, where bookList holds the parsed entries and total holds
 * an integer count read from the same object.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BookListResponse {
    @JSONField(name = "bookList")
    public List<BookItem2> bookList;
    public int total;

    public static class BookItem2 {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "pic")
        public String pic;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "bookSource")
        public String bookSource;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "tagList")
        public List<String> tagList;
        @JSONField(name = "ext")
        public BookExt ext;

        /**
         * Unlike every other field in this class, it carries no JSON name annotation.
         */
        public int index;
    }

    public static class BookExt {
        /**
         * JSON key a fills second and key b fills first, so the letter order runs opposite to the
         * field names.
         */
        @JSONField(name = "a")
        public String second;
        @JSONField(name = "b")
        public String first;
    }
}
