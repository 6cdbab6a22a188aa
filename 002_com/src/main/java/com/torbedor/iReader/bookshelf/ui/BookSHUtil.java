/*
 * Holds shared shelf constants: item and view type codes, sort keys and the SQL strings that read
 * shelf items, book lists, book extensions and drama tables in a chosen order. Small static
 * helpers test touch slop, measure distance, check shelf types and remove views from their
 * parents. UPDATE_RESULT_KEY and TOUCH_SLOP are computed when the class loads, so
 * APP.getAppContext() must already return a context by then.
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

    public static boolean sFirstRun = true;

    /**
     * 是否本地书
     */
    public static final int SHELF_ITEM_TYPE_BOOK = 1;

    /**
     * 总排序key
     */
    public static final String CURRENT_SORT_KEY = "currentSort";

    /**
     * BookItem
     */
    public static final int VIEW_TYPE_BOOK = 1;

    /**
     * Folder
     */
    public static final int FOLDER_VIEW_TYPE = 17;

    public static final int DRAMA_VIEW_TYPE = 16;

    /**
     * Both drama queries keep rows whose shelfItemType is 7 or 5, ordered by shelfItemOrder.
     */
    public static final String SQL_DRAMA_ITEMS = "select * from dramaitem where shelfItemType == 7 or shelfItemType == 5 order by shelfItemOrder";

    public static final String SQL_DRAMA_HISTORY = "select * from dramahistory where shelfItemType == 7 or shelfItemType == 5 order by shelfItemOrder";

    /**
     * Leaves out types 3 and 4 and any row whose shelfItemOrder equals 100000000.
     */
    public static final String SQL_SHELF_ITEMS_ORDER = "select * from shelfitem where shelfItemType <> 3 and shelfItemType <> 4 and shelfItemOrder <> 100000000 order by shelfItemOrder";

    /**
     * Left joins keep shelf rows that have no booklist or book_ext match, with those columns null;
     * types 3 to 6 are left out.
     */
    public static final String SQL_SHELF_JOIN_ALL = "select * from shelfitem x "
            + " left join booklist y "
            + " on x.shelfItemId=y.id "
            + "left join book_ext z "
            + " on y.id= z.book_list_id where shelfItemType <> 3 and shelfItemType <> 4"
            + " and shelfItemType <> 5 and shelfItemType <> 6 and shelfItemOrder order by shelfItemOrder";

    /**
     * 阅读时间排序
     */
    public static final String SQL_BOOKLIST_BY_CLASS_READTIME = "select id , name , readlasttime from booklist where class == ?  order by readlasttime desc  , ext_txt3";

    /**
     * The single ? is bound to the folder class; rows come back in their in-folder order.
     */
    public static final String SQL_FOLDER_ITEMS_BY_CLASS = "select * from shelfitem x "
            + " left join booklist y  on x.shelfItemId= y.id"
            + " left join book_ext z  on y.id= z.book_list_id where shelfItemType = 3 "
            + "and shelfItemType = 3 and shelfItemOrder <> 100000000 and shelfItemClass=? order by shelfItemOrderInFolder";

    /**
     * Same join as SQL_SHELF_JOIN_ALL, but type 5 rows are kept.
     */
    public static final String SQL_SHELF_ORDER_JOIN = "select * from shelfitem x "
            + " left join booklist y  on x.shelfItemId=y.id "
            + "left join book_ext z  on y.id= z.book_list_id where shelfItemType <> 3 and shelfItemType <> "
            + "4 and shelfItemType <> 6 and shelfItemOrder order by shelfItemOrder";

    public static final String SQL_SHELF_BOOKS_ORDER = "select * from shelfitem "
            + "where shelfItemType == 1 order by shelfItemOrder";

    /**
     * Shared prefix: sortpinyin takes booklist.ext_txt3 for type 1 rows and the shelf item's
     * item_ext_txt1 for the others, and only types 1 and 2 are read; callers append WHERE or ORDER
     * BY.
     */
    private static final String SQL_SHELF_SORT_PINYIN_PREFIX = " select shelfItemId , shelfItemType , shelfItemClass , id , name , " +
            " case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin " +
            " from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2" +" ) " +
            " a  left join booklist b  on shelfItemId == id";

    /**
     * Sorting by type descending puts type 2 rows before type 1, then orders each group by
     * sortpinyin.
     */
    public static final String SQL_SHELF_SORT_TYPE_PINYIN = SQL_SHELF_SORT_PINYIN_PREFIX + " order by shelfItemType desc  ,  sortpinyin ";

    /**
     * 拼音排序
     */
    public static final String SQL_SHELF_SORT_PINYIN = SQL_SHELF_SORT_PINYIN_PREFIX + " order by  sortpinyin ";

    public static final String SQL_SELECT_SHELF_TYPE2 = "select  * from shelfitem where shelfItemType == 2";

    /**
     * 拼音排序
     */
    public static final String SQL_SHELF_SORT_PINYIN_BOOK = SQL_SHELF_SORT_PINYIN_PREFIX + " where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end "
            + " order by  sortpinyin ";

    /**
     * 无bookid书籍拼音排序
     */
    public static final String SQL_SHELF_NO_FOLDER = " select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  (select * from shelfitem where shelfItemType == 1 )  a " +
            " left join booklist b  on shelfItemId == id where bookid == 0 order by ext_txt3";

    /**
     * 阅读进度排序
     */
    public static final String SQL_SHELF_SORT_PROGRESS = " select shelfItemId , shelfItemType , shelfItemClass , id , " +
            " case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin ," +
            " case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time, " +
            " case when shelfItemType = 1 then case when b.curChapIndex > 0 then 1 else 0 end else  case when (select count(*) from booklist where class = shelfItemClass and curChapIndex > 0) > 0 then 1 else 0 end end as has_progress " +
            " from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a " +
            " left join booklist b  on shelfItemId == id order by has_progress desc, time desc , sortpinyin";


    public static final String SQL_FOLDER_CHILDREN_ORDER = "select * from shelfitem x "
            + " left join booklist y  on x.shelfItemId= y.id"
            + " left join book_ext z  on y.id= z.book_list_id "
            + "where shelfItemType = 3 and shelfItemType <> 4"
            + " and shelfItemOrder <> 100000000 order by shelfItemOrderInFolder";

    public static final String SQL_SHELF_BOOK_AND_FOLDER = "select * from shelfitem "
            + "where shelfItemType == 1 OR shelfItemType == 2";

    /**
     * 拼音排序，其次阅读时间排序
     */
    public static final String SQL_BOOKLIST_BY_NAME_TIME = "select id , name , ext_txt3 from booklist where class == ?  order by ext_txt3 , readlasttime desc ";

    /**
     * Only books in the given class that have a nonzero bookid, ordered by ext_txt3.
     */
    public static final String SQL_BOOKLIST_WITH_BOOKID = "select id , name , bookid from booklist where class == ? "
            + " and bookid != 0 "
            + " order by ext_txt3";

    /**
     * 书籍列表（没有BOOKID的）
     */
    public static final String SQL_BOOKLIST_NO_BOOKID = "select id , name , bookid from booklist where class == ? "
            + " and bookid == 0 "
            + " and type != 13 order by ext_txt3";


    /**
     * Combines a fixed prefix, the app update version and the package name into one preference
     * key.
     */
    public static final String UPDATE_RESULT_KEY = "update_result" + Device.APP_UPDATE_VERSION + APP.getAppContext().getPackageName();


    /**
     * Device-scaled touch slop in pixels, read once at class load.
     */
    public static final int TOUCH_SLOP = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop();
    /**
     * True only when the shelf sort mode is exactly 3.
     */
    public static boolean isTimeSort() {
        return ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode == 3;
    }

    /**
     * 两点在x、y方向上的距离是否都不超过触摸阈值
     */
    public static boolean isWithinTapSlop(float x1, float y1, float x2, float y2) {
        // The comparison is strict, so a gap equal to the slop still counts as a tap; with a slop
        // of 8, dx 8 passes and dx 9 fails.
        boolean xTapSlop = Math.abs(x1 - x2) > TOUCH_SLOP;
        if (xTapSlop) {
            return false;
        }

        boolean yTapSlop = Math.abs(y1 - y2) > TOUCH_SLOP;

        if (yTapSlop) {
            return false;
        }
        
        return true;
    }

    public static void removeViewDelayed(final View v) {
        // Posting defers the removal until the application's handler reaches this message, after
        // the current work on that thread has finished.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                removeFromParent(v);
            }
        });
    }

    /**
     * Euclidean distance; e.g. (0, 0) to (3, 4) gives 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Does nothing for a null view or one that has no parent.
     */
    public static void removeFromParent(View v) {
        if (v == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) v.getParent();
        if (null != parent) {
            parent.removeView(v);
        }
    }

    /**
     * Accepts only types 0, 1, 2 and 5.
     */
    public static boolean isValidShelfType(int type){
       return  type == 5 || type == 2 || type == 1 || type == 0;
    }
}
