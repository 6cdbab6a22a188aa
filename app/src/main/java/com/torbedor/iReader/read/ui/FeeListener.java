package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * The links and events the engine hands up from a page of the open book: web links and the
 * app's own pages, another book ("iReaderEpub://book?bookid="), the chapter's gift page, the
 * chapter's ad page, a comment typed in a tip, and a tapped tail-page ad.
 */
public class FeeListener {

    private AbsBook mBook;

    public void setBook(AbsBook book) {
        mBook = book;
    }

    public void handleLink(Activity activity, AbsBook book, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("iReaderEpub://")) {
            openBook(activity, book, url);
            return;
        }
        UrlLauncher.open(url);
    }

    /** url: "iReaderEpub://book?bookid=&lt;id&gt;". */
    public void openBook(Activity activity, AbsBook book, String url) {
        String bookId = url == null ? null : Uri.parse(url).getQueryParameter("bookid");
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        BookOpener.openBookByStringId(bookId, null);
    }

    /** url: "iReaderGiftSend://1" or "://2"; the gift page of the book's chapter opens. */
    public void openGiftSend(Activity activity, String url, int bookId, String bookName, int chapterIndex) {
        String page = URL.URL_CHAP_GIFT + "&bid=" + bookId + "&cid=" + (chapterIndex + 1)
                + "&type=" + Uri.parse(url).getHost();
        UrlLauncher.open(URL.appendURLParam(page));
    }

    /** url: "iReaderChapAdv://&lt;the ad page's address&gt;". */
    public void openLannoRia(Activity activity, String url) {
        String target = url == null ? null : url.substring("iReaderChapAdv://".length());
        if (!TextUtils.isEmpty(target)) {
            UrlLauncher.open(target.startsWith("http") ? target : "http://" + target);
        }
    }

    /** A comment typed in the tip over the highlighted text: it goes to the chapter's comments. */
    public void onSubmitText(Activity activity, AbsBook book, String comment) {
        AbsBook target = book != null ? book : mBook;
        if (target == null || target.getBookItem() == null || TextUtils.isEmpty(comment)) {
            return;
        }
        String body = "bid=" + target.getBookItem().mBookID + "&chapterId=" + (target.getChapterIndex() + 1)
                + "&content=" + Uri.encode(comment);
        PluginRely.postUrlString(false, URL.appendURLParam(URL.URL_CHAP_COMMENT_ADD), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... args) {
                if (event != 5 || !(data instanceof String)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    if (json.optInt("code", -1) != 0) {
                        APP.showToast(json.optString("msg"));
                    }
                } catch (Exception ignored) {
                }
            }
        }, null, body);
    }

    public void onTailPageAd(String adId) {
        LOG.I("FeeListener", "tail page ad " + adId + " of book " + (mBook == null || mBook.getBookItem() == null ? "" : mBook.getBookItem().mBookID));
    }
}
