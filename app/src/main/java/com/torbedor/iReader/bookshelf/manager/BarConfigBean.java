package com.torbedor.iReader.bookshelf.manager;

/**
 * One tab of the server's bottom-bar config: its position, its kind ("bookstore", "bookshelf",
 * "shortplayer", "welfare", "mine") and its shown name.
 */
public class BarConfigBean {
    private int index;
    private String title;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
