/*
 * Holds one page of an online book listing as fastjson maps it, under the keys totalPages, list,
 * total and page. It implements PageData, so a pager can ask whether the page is empty, whether
 * more pages follow, and for the page data itself.
 */
package com.torbedor.iReader.bookshelf.item;

import com.alibaba.fastjson.annotation.JSONField;
import com.dj.qinxian.page.PageData;

import java.util.List;

public class BookPage implements PageData<BookPage> {
    @JSONField(name = "totalPages")
    public int totalPages;
    @JSONField(name = "list")
    public List<OnlineBook> books;
    @JSONField(name = "total")
    public int total;
    @JSONField(name = "page")
    public int page;

    /**
     * Empty both when the list is null and when it has no elements.
     */
    @Override
    public boolean isEmpty() {
        return books == null || books.isEmpty();
    }

    public void setBooks(List<OnlineBook> books) {
        this.books = books;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<OnlineBook> getBooks() {
        return books;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    /**
     * Gives 0 for a null list rather than failing.
     */
    public int getBookCount() {
        if (books == null) {
            return 0;
        }
        return books.size();
    }

    /**
     * True while page is below totalPages: page 2 of 3 gives true, page 3 of 3 gives false.
     */
    @Override
    public boolean hasNextPage() {
        return page < totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns itself; serialize=false keeps fastjson from writing this getter as a property that
     * points back at the same object.
     */
    @Override
    @JSONField(serialize = false)
    public BookPage getData() {
        return this;
    }
}
