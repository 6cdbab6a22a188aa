/*
 * Holds the bookshelf's SQL query text, its sort and view type constants, and small view helpers.
 * The queries join shelfitem rows with booklist and book_ext and filter by shelf item type. They
 * order results by stored shelf position, by position inside a folder, by a pinyin text column or
 * by reading time, and their ? placeholders take a folder class value. The helpers detach views
 * from their parent at once or on a later handler message, measure distances, test touch slop and
 * read the current sort mode.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class BookSHUtil {

    public static final int SORT_TYPE_DEFAULT = 0x1;

    /**
     * Left joins keep shelf rows that have no booklist or book_ext match, with nulls in those
     * columns. The bare "and shelfItemOrder" condition is true in SQLite only for non-zero,
     * non-null values, so rows with order 0 or null are dropped.
     */
    public static final String SQL_SHELF_ALL_ORDERED = "select * from shelfitem x  left join booklist y  on x.shelfItemId="
            + "y.id left join book_ext z  on y.id= " +
            "z.book_list_id where shelfItemType <> " +
            "3"
            + " and shelfItemType <> 4"
            + " and shelfItemType <> 5" + " and "
            + "shelfItemType <> 6 and shelfItemOrder order by "
            + "shelfItemOrder";

    /**
     * Same as SQL_SHELF_ALL_ORDERED except that type 5 rows are kept.
     */
    public static final String SQL_SHELF_ALL_WITH_TYPE5_ORDERED = "select * from shelfitem x  left join booklist y  on x.shelfItemId="
            + "y.id left join book_ext z  on y.id= " +
            "z.book_list_id where shelfItemType <> 3"
            + " and shelfItemType <> 4" + " and "
            + "shelfItemType <> 6 and shelfItemOrder order by "
            + "shelfItemOrder";

    public static final String SQL_DRAMA_ITEMS = "select * from dramaitem where shelfItemType == 7 or" +
            " shelfItemType == 5 order by shelfItemOrder";

    public static final String SQL_DRAMA_HISTORY = "select * from dramahistory where shelfItemType == 7 or" +
            " shelfItemType == 5 order by shelfItemOrder";

    /**
     * sortpinyin comes from booklist.ext_txt3 for type 1 and from shelfitem.item_ext_txt1
     * otherwise; the CASE in the WHERE keeps a type 1 row only when bookid != 0 and keeps every
     * type 2 row.
     */
    public static final String SQL_SORT_BY_PINYIN_WITH_BOOKS = " select shelfItemId , shelfItemType , shelfItemClass , id , " +
            "name ,  case when shelfItemType = 1 " +
            "then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * " +
            "from shelfitem where shelfItemType == 1"
            + " or shelfItemType == 2" + " )  " +
            "a  left join booklist b  on shelfItemId == id where  case when shelfItemType = 1 " +
            "then bookid != 0 else shelfItemType == 2 end  order by " +
            " sortpinyin ";

    /**
     * Has no ORDER BY; the fragments carry their own spaces, so appending " order by ..." still
     * yields valid SQL.
     */
    private static final String SQL_SORT_BY_PINYIN_BASE = " select shelfItemId , shelfItemType , shelfItemClass , id , " +
            "name ,  case when shelfItemType = 1 then " +
            " b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  " +
            "from  (select * from shelfitem where shelfItemType == 1"
            + " or shelfItemType == 2" + " )  a  left" +
            " join booklist b  on shelfItemId == id";

    /**
     * Lists only type 1 rows whose joined bookid is 0, ordered by ext_txt3.
     */
    public static final String SQL_UNFOLDED_BOOKS = " select shelfItemId , shelfItemType , shelfItemClass , " +
            "id , name , ext_txt3 from  (select * from shelfitem where shelfItemType == " +
            "1" + " )  a  left join booklist b " +
            " on shelfItemId == id where bookid == 0 order by ext_txt3";

    public static final String SQL_SORT_PINYIN_ORDERED = SQL_SORT_BY_PINYIN_BASE + " order by " +
            " sortpinyin ";

    /**
     * shelfItemType desc puts all type 2 rows before type 1 rows, and each group is then ordered
     * by sortpinyin.
     */
    public static final String SQL_SORT_BY_TYPE_PINYIN = " select shelfItemId , shelfItemType , shelfItemClass , " +
            "id , name ,  case when shelfItemType = 1 then " +
            " b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  " +
            "from  (select * from shelfitem where shelfItemType == 1"
            + " or shelfItemType == 2" + " )  a  left" +
            " join booklist b  on shelfItemId == id order by shelfItemType desc " +
            " ,  sortpinyin ";

    /**
     * For type 1 rows, time is the book's readlasttime and has_progress is 1 when curChapIndex >
     * 0. For other rows, subqueries over booklist rows whose class equals shelfItemClass give the
     * latest readlasttime, and has_progress is 1 if any of those rows has curChapIndex > 0.
     * Ordering is progress first, then newest time, then sortpinyin, so a group whose one book is
     * at chapter 3 sorts ahead of an unread book read more recently.
     */
    public static final String SQL_SORT_BY_PROGRESS_TIME = " select shelfItemId , shelfItemType , shelfItemClass ," +
            " id ,  case when shelfItemType = 1 then " +
            " b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then " +
            " b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass " +
            "order by readlasttime desc  limit 1 offset 0 ) end as time,  " +
            "case when shelfItemType = 1 then case when b.curChapIndex > 0 then 1 else 0 end else " +
            " case when (select count(*) from booklist where class = shelfItemClass and curChapIndex > 0) > 0 " +
            "then 1 else 0 end end as has_progress  from  (select * from shelfitem where shelfItemType == " +
            "1" + " or shelfItemType == " + "2" + " )  a" +
            "  left join booklist b  on shelfItemId == id order by" +
            " has_progress desc, time desc , sortpinyin";

    public static final int SORT_TYPE_NONE = 0x1;
    public static final String SQL_TYPE1_OR_2_ITEMS = "select * from shelfitem where shelfItemType" +
            " == 1 OR shelfItemType == 2";
    /**
     * The single ? takes the class value; books with equal ext_txt3 fall back to the most recently
     * read first.
     */
    public static final String SQL_BOOKS_BY_CLASS_SORT_NAME = "select id , name , ext_txt3 from " +
            "booklist where class " +
            "== ?  order by ext_txt3 , readlasttime desc ";
    /**
     * 选择排序，按照阅读时间，排序最底层单本书籍,读过的排在前面
     */
    public static final String SQL_BOOKS_BY_CLASS_READ_TIME = "select id , name , readlasttime from" +
            " booklist where class == ?  order by readlasttime desc  , ext_txt3";
    /**
     * Skips types 3 and 4 and any row whose shelfItemOrder is 100000000.
     */
    public static final String SQL_SHELF_ITEMS_ORDERED = "select * from shelfitem where shelfItemType <> " +
            "3"
            + " and shelfItemType <> 4" + " and shelfItemOrder <> " +
            "100000000" +
            " order by shelfItemOrder";
    public static final String SQL_TYPE1_ITEMS_ORDERED = "select * from shelfitem where shelfItemType ==" +
            " 1 order by shelfItemOrder";
    public static final String SQL_SHELF_TYPE2_ITEMS = "select  * from shelfitem where " +
            "shelfItemType == 2";
    /**
     * Returns type 3 rows with their joined book data, in their in-folder order.
     */
    public static final String SQL_FOLDER_CHILDREN = "select * from shelfitem x  left join booklist y " +
            " on x.shelfItemId= " +
            "y.id left join book_ext z  on y.id= z.book_list_id where shelfItemType = " +
            "3"
            + " and shelfItemType <> 4" + " and shelfItemOrder " +
            "<> 100000000"
            + " order by shelfItemOrderInFolder";
    /**
     * Same join, limited to the ? class value.
     */
    public static final String SQL_FOLDER_CHILDREN_BY_CLASS = "select * from shelfitem x  left " +
            "join booklist y  on x.shelfItemId= y.id left join book_ext z  on " +
            "y.id= z.book_list_id where shelfItemType = 3" + " and " +
            "shelfItemType = " +
            "3" + " and shelfItemOrder <> 100000000" + " and " +
            "shelfItemClass=? order by " +
            "shelfItemOrderInFolder";
    /**
     * Both folder queries take the class as ?; this one keeps books with a non-zero bookid, while
     * the next keeps rows with bookid 0 and also drops type 13.
     */
    public static final String SQL_FOLDER_BOOKS = "select id , name , bookid from booklist where class" +
            " == ?  and bookid != 0  order by ext_txt3";
    public static final String SQL_FOLDER_UNGROUPED_BOOKS = "select id , name , bookid from booklist " +
            "where class == ?  and bookid == 0  and type != 13 order by" +
            " ext_txt3";
    public static final String SORT_PREF_KEY = "currentSort";
    public static final int VIEW_TYPE_SHELF_17 = 17;

    public static final int VIEW_TYPE_SHELF_16 = 16;


    /**
     * Built once at class load from the update version and package name, so the app context must
     * already be available, and each version/package pair gets its own key.
     */
    public static final String UPDATE_RESULT_KEY = "update_result" + Device.APP_UPDATE_VERSION + APP
            .getAppContext().getPackageName();

    /**
     * Does nothing for a null child or one without a parent; the parent is cast to ViewGroup,
     * which throws ClassCastException if it is some other ViewParent.
     */
    public static void removeFromParent(View child) {
        if (child == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            parent.removeView(child);
        }
    }

    /**
     * Euclidean distance, e.g. (0, 0) to (3, 4) gives 5.
     */
    public static float distanceBetween(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Removal happens in a later message on the application handler, not during this call; if the
     * view has no parent by then, it is skipped.
     */
    public static void removeViewDelayed(final View view) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                removeFromParent(view);
            }
        });
    }

    /**
     * Read once at class load from the app context, in pixels already scaled for screen density.
     */
    public static final int TOUCH_SLOP = ViewConfiguration.get(
            APP.getAppContext()).getScaledTouchSlop();

    /**
     * Each axis is checked separately, so the allowed area is a square: a difference equal to
     * TOUCH_SLOP on both axes still counts as within, even though the straight-line distance is
     * larger.
     */
    public static boolean isWithinTouchSlop(float startX, float startY, float endX, float
            endY) {
        return !(Math.abs(startX - endX) > TOUCH_SLOP) && !(Math
                .abs(startY - endY) > TOUCH_SLOP);
    }

    /**
     * 根据书架排序方式判断是否是时间排序
     */
    public static boolean isTimeSort() {
        return ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode == 3;
    }

    /**
     * True only for types 0, 1, 2 and 5.
     */
    public static boolean isSortableType(int type) {
        return (type == 5 ||
                type == 2 ||
                type == 1 ||
                type == 0
        )
                ;
    }

    public static boolean shelfEnabled = true;
}
