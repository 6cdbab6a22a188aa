package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

/**
 * The book list detail's requests to the book-list server: the detail, a page of the list's books
 * and a page of its supplementary books. The answers are {"msg":"OK","body":...}.
 */
public class CommentRequest {
    static final String BASE = URL.URL_UC_BASE + "/cmnt/booklist/client/";
    public static final int PAGE_SIZE = 20;

    /** The list's header, first books and first supplementary books. */
    public void requestDetail(String bookListId, OnHttpsEventListener listener) {
        get(BASE + "client_booklist_detail?booklistId=" + bookListId, listener);
    }

    /** Page page of the list's books; key is the list the page's screen shows. */
    public void requestPage(String bookListId, int page, String key, OnHttpsEventListener listener) {
        get(BASE + "client_booklist_books?booklistId=" + key + "&page=" + page + "&size=" + PAGE_SIZE, listener);
    }

    /** Page pageIndex of the list's supplementary books. */
    public void request(String bookListId, int pageIndex, OnHttpsEventListener listener) {
        get(BASE + "client_booklist_addition?booklistId=" + bookListId + "&page=" + pageIndex + "&size=" + PAGE_SIZE,
                listener);
    }

    private static void get(String url, OnHttpsEventListener listener) {
        new HttpsChannel(listener).getUrlString(URL.appendURLParam(url));
    }
}
