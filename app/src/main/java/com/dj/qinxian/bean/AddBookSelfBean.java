package com.dj.qinxian.bean;

/** What the add-to-shelf prompt on leaving a book shows: its title, text and button. */
public class AddBookSelfBean {
    public String title;
    public String content;
    public String buttonText;
}
