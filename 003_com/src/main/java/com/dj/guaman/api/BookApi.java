/*
 * Builds request URLs and parameter maps for the book-list and search endpoints, and turns their
 * JSON replies into result objects. The parameter builders fill an ArrayMap with the user name and
 * the request fields, then call AccountHandler.signWithHash as their last step. Each public parser
 * reads the top-level code and msg first and walks the body only when code is 0. It hands item
 * parsing to private helpers that collect into a LinkedList and return an array. BookApi has no
 * fields, so the parse methods can be called in any order on one instance. Apart from printing
 * stack traces, the only side effect in the parsers is the PluginUtil.setBooklistAdded call.
 */
package com.dj.guaman.api;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginUtil;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookApi {
    /**
     * Base path for book-list calls; the add-list, add-books and my-list URLs are built by
     * appending a path segment to it.
     */
    public static final String BOOKLIST_URL = URL.URL_UC_BASE + "/cmnt/booklist/client";
    public static final String ADD_BOOKLIST_URL = BookApi.BOOKLIST_URL + "/client_add_booklist";
    public static final String ADD_BOOKS_URL = BookApi.BOOKLIST_URL + "/client_add_books_v1";
    public static final int TYPE_BOOK_LIST = 1;
    public static final int TYPE_BOOK = 0;

    /**
     * Search and suggestion URLs are built on this endpoint with hand-assembled query strings
     * rather than through URL.appendURLParamNoSign.
     */
    public static final String SEARCH_API_URL = URL.URL_BASE_PHP + "/zybook3/u/p/api.php";
    /**
     * JSON key names used by the search and book-list page parsers.
     */
    private static final String KEY_TOTAL_PAGE = "totalPage";
    private static final String KEY_TOTAL_RECORD = "totalRecord";
    private static final String KEY_CURRENT_PAGE = "currentPage";
    private static final String KEY_PAGE_SIZE = "pageSize";
    private static final String KEY_BOOK = "book";
    private static final String KEY_PAGE = "page";
    private static final String KEY_DATAS = "datas";
    private static final String KEY_DATA_TYPE = "data_type";
    private static final String KEY_DATA_INFO = "data_info";
    private static final String KEY_MSG = "msg";
    private static final String KEY_CODE = "code";
    private static final String KEY_BODY = "body";
    private static final String KEY_BK_LIST = "bkList";
    private static final String KEY_ORDER = "order";

    /**
     * Builds the form for adding books to an existing list. Each id becomes an object with that id
     * and an empty desc, so ids {"12","34"} give a two-element JSON array string and an empty
     * array gives "[]". A null bookIds array throws NullPointerException at the loop. signWithHash
     * is called only after every entry is in place.
     */
    public static Map<String, String> createAddBooksParams(int bookListId, String[] bookIds) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        // Concatenating with an empty string turns the int into its decimal text, for example 7
        // becomes "7".
        params.put("booklist_id", bookListId + "");
        JSONArray bkArray = new JSONArray();
        for (String bookId : bookIds) {
            JSONObject o = new JSONObject();
            // A failed put is only logged; the object is appended either way, possibly missing
            // fields.
            try {
                o.put("id", bookId);
                o.put("desc", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bkArray.put(o);
        }

        params.put("books", bkArray.toString() + "");
        AccountHandler.signWithHash(params);
        return params;
    }


    /**
     * Builds the form for creating a new list with its name, description and books, using the same
     * one-object-per-id array as createAddBooksParams. The type is sent as decimal text, and
     * need_filter is always the literal string True.
     */
    public static Map<String, String> createBookListParams(int type, String
            listName, String description, String[] booksID) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("type", type + "");
        params.put("name", listName);
        params.put("description", description);
        params.put("need_filter", "True");
        JSONArray bkArray = new JSONArray();
        for (String bookId : booksID) {
            JSONObject o = new JSONObject();
            try {
                o.put("id", bookId);
                o.put("desc", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bkArray.put(o);
        }

        params.put("books", bkArray.toString());
        AccountHandler.signWithHash(params);
        return params;
    }

    /**
     * The add URLs go through URL.appendURLParamNoSign, while their parameter maps go through
     * signWithHash in the builders.
     */
    public static String getAddBookListUrl() {
        return URL.appendURLParamNoSign(ADD_BOOKLIST_URL);
    }

    public static String getAddBooksUrl() {
        return URL.appendURLParamNoSign(ADD_BOOKS_URL);
    }

    /**
     * Builds the paging form with start and size as decimal text, for example start 20 and size 10
     * give "20" and "10", and calls signWithHash last.
     */
    public static Map<String, String> buildPagedParams(int start, int size) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("start", start + "");
        params.put("size", size + "");
        AccountHandler.signWithHash(params);
        return params;
    }

    /**
     * Parses a reply listing book lists. A null reply gives null rather than an empty result. When
     * code is 0 and a body exists, only totalRecord is filled, from body.total, and the other
     * paging fields stay 0. The id argument is not read from the reply; it is passed through to
     * parseBookListItems for the is_contain check.
     */
    public PagedResult<com.torbedor.iReader.online.ui.booklist.BookListBean[]> parseBookListResult(String result,
                                                                                                   String id) {
        if (result == null) {
            return null;
        }
        PagedResult<com.torbedor.iReader.online.ui.booklist.BookListBean[]> r = new PagedResult<>();
        try {
            JSONObject parent = new JSONObject(result);
            r.code = parent.getInt("code");
            r.msg = parent.getString("msg");
            if (r.code == 0) {
                JSONObject data = parent.optJSONObject("body");
                if (data != null) {
                    r.totalRecord = data.getInt("total");
                    r.data = parseBookListItems(data, id);
                }
            }
        } catch (JSONException e) {
            // Any JSON failure, including a missing msg or total, overwrites code with 1, so a
            // reply first read as 0 is reported as failed, and data may then be null.
            r.code = 1;
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Parses a reply that carries an id and a times count. A null reply returns a fresh result
     * with code -1. When code is 0, body, id and times are all required. A missing one is only
     * logged, so code stays 0 while value or times keep whatever was set before the failure.
     */
    public ValueResult<Integer> parseValueResult(String result) {
        ValueResult<Integer> r = new ValueResult<>();
        if (result == null) {
            return r;
        }
        try {
            JSONObject parent = new JSONObject(result);
            r.code = parent.getInt("code");
            r.msg = parent.getString("msg");
            if (r.code == 0) {
                JSONObject data = parent.getJSONObject("body");
                r.value = data.getInt("id");
                r.times = data.getInt("times");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Maps type 1, 2 and 3 to the favorite, my-list and showbk-list endpoints. Any other type
     * leaves url empty, and that empty string is still passed to appendURLParamNoSign.
     */
    public static String getMyListUrl(int type) {
        String url = "";
        switch (type) {
            case 1:
                url = BOOKLIST_URL + "/client_get_favorite_v1";
                break;
            case 2:
                url = BOOKLIST_URL + "/client_my_list_v1";
                break;
            case 3:
                url = BOOKLIST_URL + "/client_my_showbk_list_v1";
                break;
        }

        return URL.appendURLParamNoSign(url);
    }

    /**
     * Converts body.book_lists into beans. A missing array yields an empty result, entries that
     * are not objects are skipped, and absent fields take the opt defaults of 0, empty string or
     * false.
     */
    private com.torbedor.iReader.online.ui.booklist.BookListBean[] parseBookListItems(JSONObject parent, String listId) {
        final LinkedList<com.torbedor.iReader.online.ui.booklist.BookListBean> booklists = new LinkedList<>();
        JSONArray arr = parent.optJSONArray("book_lists");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject item = arr.optJSONObject(i);
            if (item == null) {
                continue;
            }
            com.torbedor.iReader.online.ui.booklist.BookListBean booklistItem = new com.torbedor.iReader.online.ui.booklist
                    .BookListBean();
            booklistItem.count = item.optInt("count");
            booklistItem.updateTime = item.optString("update_time");
            booklistItem.description = item.optString("description");
            booklistItem.createBy = item.optString("create_by");
            booklistItem.favNum = item.optInt("fav_num");
            booklistItem.name = item.optString("name");
            booklistItem.id = item.optString("id");
            booklistItem.like = item.optInt("like");
            booklistItem.commentNum = item.optInt("comment_num");
            booklistItem.cover = item.optString("cover");
            booklistItem.type = item.optString("type");
            booklistItem.createTime = item.optString("create_time");
            booklistItem.isContain = item.optBoolean("is_contain", false);
            // Each item flagged is_contain calls setBooklistAdded with the caller's listId, not
            // the item's own id, so several flagged items repeat the same call.
            if (booklistItem.isContain) {
                PluginUtil.setBooklistAdded(listId);
            }
            booklists.add(booklistItem);
        }
        return booklists.toArray(new com.torbedor.iReader.online.ui.booklist.BookListBean[0]);
    }

    /**
     * Converts the datas array of a book-list search page into beans, also reading the user name,
     * nick and level.
     */
    private com.torbedor.iReader.online.ui.booklist.BookListBean[] parseBookListArray(JSONObject parent) {
        final LinkedList<com.torbedor.iReader.online.ui.booklist.BookListBean> booklists = new LinkedList<>();
        try {
            // A missing datas array or a non-object entry throws here or below; the empty catch
            // stops the loop and returns the items collected so far.
            JSONArray arr = parent.getJSONArray(KEY_DATAS);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                com.torbedor.iReader.online.ui.booklist.BookListBean booklistItem = new com.torbedor.iReader.online.ui.booklist
                        .BookListBean();
                booklistItem.description = item.optString("description");
                booklistItem.commentNum = item.optInt("comment_num");
                booklistItem.createTime = item.optString("create_time");
                booklistItem.userNick = item.optString("user_nick");
                booklistItem.userName = item.optString("user_name");
                booklistItem.id = item.optString("id");
                booklistItem.name = item.optString("name");
                booklistItem.count = item.optInt("count");
                booklistItem.like = item.optInt("like");
                booklistItem.cover = item.optString("cover");
                booklistItem.userLevel = item.optInt("user_level");
                booklistItem.type = item.optString("type");
                booklistItem.favNum = item.optInt("fav_num");
                JSONArray tags = item.optJSONArray("tags");
                if (tags != null) {
                    // Each tag is appended to the existing tags value followed by the 、 separator,
                    // so tags a and b add "a、b、".
                    for (int j = 0; j < tags.length(); j++) {
                        booklistItem.tags += tags.optString(j) + "、";
                    }
                    // drop the trailing separator
                    if (tags.length() > 0) {
                        // The length check matters: with an empty tags array nothing was appended,
                        // and cutting one character would cut into whatever tags held before.
                        booklistItem.tags = booklistItem.tags.substring(0, booklistItem.tags.length() -
                                1);
                    }
                }

                booklists.add(booklistItem);
            }
        } catch (JSONException e) {
        }
        return booklists.toArray(new com.torbedor.iReader.online.ui.booklist.BookListBean[0]);
    }

    /**
     * Turns the mixed datas array into search items by data_type: 0 goes to parseBookSearchItem, 2
     * goes to parseBook, and other types are dropped. A missing data_type or data_info, or a
     * required field missing inside either parser, throws and silently ends the whole loop,
     * keeping only the earlier items.
     */
    private com.torbedor.iReader.online.data.SearchItem[] parseMixedDatas(JSONObject parent) {
        final LinkedList<com.torbedor.iReader.online.data.SearchItem> datas = new LinkedList<>();
        try {
            JSONArray arr = parent.getJSONArray(KEY_DATAS);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                int type = item.getInt(KEY_DATA_TYPE);
                JSONObject info = item.getJSONObject(KEY_DATA_INFO);
                com.torbedor.iReader.online.data.SearchItem searchItem = null;
                switch (type) {
                    case 0:
                        searchItem = parseBookSearchItem(info);
                        break;
                    case 2:
                        searchItem = parseBook(info);
                        break;
                }
                if (searchItem != null) {
                    datas.add(searchItem);
                }
            }
        } catch (JSONException e) {
        }
        return datas.toArray(new com.torbedor.iReader.online.data.SearchItem[0]);
    }

    /**
     * Parses a book search page. A null or non-String reply gives null, and a non-zero code
     * returns with just code and msg. When code is 0, body is required but book and its page are
     * optional. Without book, data stays null and all counters stay 0.
     */
    public PagedResult<com.torbedor.iReader.online.data.SearchItem[]> parseBookSearchResult(Object result) {
        if (result == null || !(result instanceof String)) {
            return null;
        }
        PagedResult<com.torbedor.iReader.online.data.SearchItem[]> r = new PagedResult<>();
        try {
            JSONObject parent = new JSONObject((String) result);
            r.code = parent.getInt(KEY_CODE);
            r.msg = parent.getString(KEY_MSG);
            if (r.code != 0) {
                return r;
            }
            JSONObject body = parent.getJSONObject(KEY_BODY);
            JSONObject book = body.optJSONObject(KEY_BOOK);
            if (book != null) {
                JSONObject page = book.optJSONObject(KEY_PAGE);
                if (page != null) {
                    r.currentPage = page.optInt(KEY_CURRENT_PAGE);
                    r.totalPage = page.optInt(KEY_TOTAL_PAGE);
                    r.totalRecord = page.optInt(KEY_TOTAL_RECORD);
                    r.pageSize = page.optInt(KEY_PAGE_SIZE);
                }
                r.data = parseMixedDatas(book);
            }
        } catch (JSONException e) {
            // Unlike parseBookListResult, a JSON failure here keeps the code already read, or -1
            // if code itself was missing, instead of setting it to 1.
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Builds an OnlineBook. Author, id, cover, description and display name are required, while
     * fileName and tag are optional.
     */
    private com.torbedor.iReader.online.data.OnlineBook parseBookSearchItem(JSONObject o) throws JSONException {
        com.torbedor.iReader.online.data.OnlineBook book = new com.torbedor.iReader.online.data
                .OnlineBook();
        book.author = o.getString("bookAuthor");
        book.bookId = o.getInt("bookId");
        book.picUrl = o.getString("picUrl");
        book.description = o.getString("bookDescription");
        book.fileName = o.optString("fileName");
        book.bookName = o.getString("displayBookName");
        String tags = o.optString("tag");
        // Tags arrive as one comma-separated string: "a,b" becomes {"a","b"}, split drops trailing
        // empty pieces, and an empty or missing tag leaves tags untouched.
        if (!TextUtils.isEmpty(tags)) {
            book.tags = tags.split(",");
        }
        return book;
    }

    /**
     * Only the keyword is percent-encoded; the numbers are appended as they are, and order is sent
     * as suggestType. For keyword "a b", page 1, size 20 and order 0, the query is
     * Act=searchMultiple&keyWord=a%20b&type=bkList&pageSize=20&currentPage=1&suggestType=0.
     */
    public static String buildSearchBookListUrl(String keyword, int currentPage, int pageSize, int order) {
        return SEARCH_API_URL + "?" + "Act=searchMultiple" + "&keyWord=" + Uri.encode(keyword) +
                "&type=bkList" + "&pageSize=" + pageSize + "&currentPage=" + currentPage + "&suggestType=" + order;
    }

    /**
     * Same query shape as the book-list search, with type=book and an added filterAuthor=1.
     */
    public static String buildBookSearchUrl(String keyword, int currentPage, int pageSize, int order) {
        return SEARCH_API_URL + "?" + "Act=searchMultiple" + "&keyWord=" + Uri.encode(keyword) +
                "&type=book" + "&pageSize=" + pageSize + "&currentPage=" + currentPage + "&filterAuthor=1&suggestType=" + order;
    }

    /**
     * Suggestion lookups pass the encoded keyword as word and carry no paging.
     */
    public static String buildSuggestionUrl(String keyword) {
        return SEARCH_API_URL + "?" + "Act=getSuggestionWithType" + "&word=" + Uri.encode(keyword);
    }

    /**
     * Builds a PublishedBook. Every field is read with get, so one missing key throws up to
     * parseMixedDatas and ends that loop. Score is kept as text.
     */
    private com.torbedor.iReader.online.data.PublishedBook parseBook(JSONObject o) throws JSONException {
        com.torbedor.iReader.online.data.PublishedBook book = new com.torbedor.iReader.online.data
                .PublishedBook();
        book.author = o.getString("author");
        book.bookId = o.getInt("book_id");
        book.picUrl = o.getString("picUrl");
        book.description = o.getString("description");
        book.isbn = o.getString("isbn");
        book.publisher = o.getString("publisher");
        book.score = o.getString("score");
        book.bookName = o.getString("bookName");
        return book;
    }

    /**
     * Parses a book-list search page the same way as parseBookSearchResult, but reads the bkList
     * object and fills data through parseBookListArray.
     */
    public PagedResult<com.torbedor.iReader.online.ui.booklist.BookListBean[]> parseBookListPage(Object result) {
        if (result == null || !(result instanceof String)) {
            return null;
        }
        PagedResult<com.torbedor.iReader.online.ui.booklist.BookListBean[]> r = new PagedResult<>();
        try {
            JSONObject parent = new JSONObject((String) result);
            r.code = parent.getInt(KEY_CODE);
            r.msg = parent.getString(KEY_MSG);
            if (r.code != 0) {
                return r;
            }
            JSONObject body = parent.getJSONObject(KEY_BODY);
            JSONObject booklist = body.optJSONObject(KEY_BK_LIST);
            if (booklist != null) {
                JSONObject page = booklist.optJSONObject(KEY_PAGE);
                if (page != null) {
                    r.currentPage = page.optInt(KEY_CURRENT_PAGE);
                    r.totalPage = page.optInt(KEY_TOTAL_PAGE);
                    r.totalRecord = page.optInt(KEY_TOTAL_RECORD);
                    r.pageSize = page.optInt(KEY_PAGE_SIZE);
                }
                r.data = parseBookListArray(booklist);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Parses suggestions. A non-String reply, null included, returns an empty result with code -1
     * rather than the null that the page parsers return. When code is 0, a missing body or
     * suggestion array leaves value null.
     */
    public ValueResult<com.torbedor.iReader.online.data.SearchSuggestion[]> parseSuggestionResult(Object result) {
        ValueResult<com.torbedor.iReader.online.data.SearchSuggestion[]> r = new
                ValueResult<>();
        if (!(result instanceof String)) {
            return r;
        }
        try {
            JSONObject parent = new JSONObject((String) result);
            r.code = parent.getInt(KEY_CODE);
            r.msg = parent.getString(KEY_MSG);
            if (r.code == 0) {
                r.value = parseSuggestions(parent.getJSONObject(KEY_BODY));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Reads body.suggestion into word and type pairs, defaulting to empty text and 0. A non-object
     * entry makes getJSONObject throw, which ends parsing for the whole array.
     */
    private com.torbedor.iReader.online.data.SearchSuggestion[] parseSuggestions(JSONObject body) throws JSONException {
        JSONArray ary = body.getJSONArray("suggestion");
        int count = ary.length();
        LinkedList<com.torbedor.iReader.online.data
                .SearchSuggestion> list = new LinkedList<>();
        for (int i = 0; i < count; i++) {
            JSONObject item = ary.getJSONObject(i);
            if (item != null) {
                com.torbedor.iReader.online.data
                        .SearchSuggestion word = new com.torbedor.iReader.online.data
                        .SearchSuggestion();
                word.word = item.optString("word");
                word.type = item.optInt("type");
                list.add(word);
            }
        }
        return list.toArray(new com.torbedor.iReader.online.data
                .SearchSuggestion[0]);
    }
}
