/*
 * Turns the book-list server's JSON bodies into beans. parseDetail reads the header fields and two
 * book arrays, parse reads a supplementary page, and both build their books through parseBooks.
 * Missing scalar fields fall back to org.json's defaults (empty string, 0), while missing required
 * arrays throw JSONException to the caller.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the book list detail answers: the detail, a page of its books, a page of supplementary
 * books.
 */
public class DetailBookParser {

    /** The list's books; a supplementary book is one that carries a recommending user ("from"). */
    public static ArrayList<AbsBeanDetail> parseBooks(JSONArray array) throws JSONException {
        ArrayList<AbsBeanDetail> books = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            AbsBeanDetail book;
            // The key's presence alone decides the type, whatever its value. These books also get
            // mId and mCoverUrl, and mBookId below is read from the same id key.
            if (json.has("from")) {
                BeanReplenishBook2 replenish = new BeanReplenishBook2();
                replenish.mId = json.optString(AbsActivityDetail.BookKeys.ID);
                replenish.mCoverUrl = json.optString(AbsActivityDetail.BookKeys.COVER);
                replenish.mFrom = json.optString("from");
                book = replenish;
            } else {
                BeanDetailBook detailBook = new BeanDetailBook();
                detailBook.mBookCoverUrl = json.optString(AbsActivityDetail.BookKeys.COVER);
                detailBook.mBookIntruduce = json.optString(AbsActivityDetail.BookKeys.DESCRIPTION);
                // Absent flags default to the strings "false" and "true", so a book without them
                // reads as not ISBN and addable to the shelf.
                detailBook.mIsISBN = json.optString(AbsActivityDetail.BookKeys.IS_ISBN, "false");
                detailBook.mCanAddShelf = json.optString(AbsActivityDetail.BookKeys.CAN_ADD_BOOKSHELF, "true");
                book = detailBook;
            }
            // Fields common to both kinds are set after the branch, on whichever object was built.
            book.mBookId = json.optString(AbsActivityDetail.BookKeys.ID);
            book.mBookName = json.optString(AbsActivityDetail.BookKeys.NAME);
            book.mAuthor = json.optString(AbsActivityDetail.BookKeys.AUTHOR);
            books.add(book);
        }
        return books;
    }

    /** A page of supplementary books: {count, remaining, books}. */
    public static PageResult parse(JSONObject body) throws JSONException {
        PageResult result = new PageResult();
        // count and remaining are 0 when absent.
        result.count = body.optInt("count");
        result.remaining = body.optInt("remaining");
        JSONArray books = body.optJSONArray(AbsActivityDetail.BookListKeys.BOOKS);
        // A missing books array gives null items rather than an empty list, so a caller can tell
        // it apart from an empty page.
        result.items = books == null ? null : parseBooks(books);
        return result;
    }

    /** The detail: header, first books, supplementary books. */
    public static BeanDetail parseDetail(JSONObject body) throws JSONException {
        BeanDetail detail = new BeanDetail();
        detail.mBeanUpdate.mId = body.optString(AbsActivityDetail.BookListKeys.ID);
        detail.mBeanUpdate.mName = body.optString(AbsActivityDetail.BookListKeys.NAME);
        detail.mBeanUpdate.mDescription = body.optString(AbsActivityDetail.BookListKeys.DESCRIPTION);
        detail.mBeanUpdate.mIsPublic = body.optString(AbsActivityDetail.BookListKeys.IS_PUBLIC);
        detail.mBeanUpdate.mCanAdd = body.optString(AbsActivityDetail.BookListKeys.CAN_ADD);
        detail.mBeanUpdate.mBookCount = body.optInt(AbsActivityDetail.BookListKeys.COUNT);
        detail.mBeanUpdate.mTotalRepNum = body.optInt(AbsActivityDetail.BookListKeys.TOTAL);
        detail.mStatus = body.optString(AbsActivityDetail.BookListKeys.STATUS);
        detail.mCommentNum = body.optInt(AbsActivityDetail.BookListKeys.COMMENT_NUM);
        // getJSONArray, unlike the opt calls above, throws if either array is absent or not an
        // array, so the whole detail fails; ActivityDetailEdit catches this and shows its retry
        // view.
        detail.mDetailBookList = parseBooks(body.getJSONArray(AbsActivityDetail.BookListKeys.BOOKS));
        detail.mReplenishBookList = parseBooks(body.getJSONArray(AbsActivityDetail.BookListKeys.ADDITION_BOOKS));
        return detail;
    }
}
