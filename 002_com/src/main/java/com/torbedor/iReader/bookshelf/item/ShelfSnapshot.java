/*
 * Carries two lists of shelf entries: the full set and a recent set. Each entry holds a title,
 * author, cover, an integer progress and a sort order. The getters return the list fields
 * themselves, so callers share the same List objects.
 */
package com.torbedor.iReader.bookshelf.item;

import java.util.List;

public class ShelfSnapshot {
    public List<ShelfEntry> entries;
    public List<ShelfEntry> recentEntries;

    public List<ShelfEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ShelfEntry> entries) {
        this.entries = entries;
    }

    public void setRecentEntries(List<ShelfEntry> recentEntries) {
        this.recentEntries = recentEntries;
    }

    public List<ShelfEntry> getRecentEntries() {
        return recentEntries;
    }


    /**
     * Unlike the outer lists, the entry fields are private and reachable only through the
     * accessors; progress and sortOrder are plain ints with no range check here.
     */
    public static class ShelfEntry {

        private String title;
        private String author;
        private String cover;
        private int progress;
        private int sortOrder;

        public int getSortOrder() {
            return sortOrder;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public int getProgress() {
            return progress;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getCover() {
            return cover;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
