package com.torbedor.iReader.online.ui.booklist;

/** A book list as the server lists it: by search, or among the user's own and favourite lists. */
public class BookListBean {
    public String id;
    public String name;
    public String description;
    public String cover;
    public String type;
    public int count;
    public int like;
    public int favNum;
    public int commentNum;
    public String createBy;
    public String createTime;
    public String updateTime;
    public String userName;
    public String userNick;
    public int userLevel;
    /** The tags joined with "、". */
    public String tags = "";
    /** Whether the list holds the book the request named. */
    public boolean isContain;
}
