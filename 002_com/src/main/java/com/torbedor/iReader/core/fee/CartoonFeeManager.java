/*
 * Tracks paid comic chapter fee tasks and the auto-subscribe flag of books. Static helpers read
 * and write the "autoorder" column of the book table through DBAdapter. The lazily created
 * singleton keeps CartoonFeeTask and CartoonBook maps under a head key, plus one current key that
 * most instance methods act on. A buy is marked pending and later closed by finishBuy, which ends
 * the current task and then writes any pending order flag to the database. Payment extras set by
 * setPayParams are used once, by buildParams.
 */
package com.torbedor.iReader.core.fee;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonBook;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.core.ebk3.Ebk3Controller;
import com.torbedor.iReader.core.ebk3.Ebk3TxtController;
import com.torbedor.iReader.core.ebk3.Ebk3ZipController;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ReadOrderManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartoonFeeManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile CartoonFeeManager instance;
    /**
     * Keyed by the same head key as tasks; removeTask, cancelTask and clearCurrentTask drop
     * entries from both maps together.
     */
    private HashMap<String, CartoonBook> books;
    /**
     * Empty string when no task is current; set only by startTask and cleared by clearCurrentTask.
     */
    private String currentKey;
    private int count;
    private boolean enabled;
    private boolean pendingBuy;

    private boolean orderFlag;

    /**
     * Book whose order flag is waiting to be written by flushOrder; 0 means nothing is pending.
     */
    private int orderBookId;

    private HashMap<String, CartoonFeeTask> tasks;

    private String pk;
    private String pca;
    private boolean autoFlag;

    private CartoonFeeManager() {
        initMaps();
    }

    public static void updateAutoOrder(int id, boolean autoOrder) {
        BookItem book = DBAdapter.getInstance().queryBookID(id);
        if (book == null) {
            LOG.E("ireader2", "updateAutoOrder null");
            return;
        }
        // Writes and reports only on a real change. The update must come before getAutoOrderIds,
        // because that method re-reads the table for the full list it reports.
        if (book.mAutoOrder != (autoOrder ? 1 : 0)) {
            book.mAutoOrder = autoOrder ? 1 : 0;
            DBAdapter.getInstance().updateBook(book);
            SensorsDataHelper.trackProfileProp("auto_subscribe", getAutoOrderIds());
        }
    }

    /**
     * A book missing from the database counts as not auto-subscribed, here and in the
     * single-argument overload.
     */
    public static boolean isAutoOrder(int bookId, int bookType) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookId, bookType);
        if (book == null) {
            return false;
        }
        return book.mAutoOrder == 1;

    }

    public static boolean isAutoOrder(int bookID) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookID);
        if (book == null) {
            return false;
        }
        return book.mAutoOrder == 1;

    }

    public static void clearAutoOrder() {
        // Resets every row at once and, unlike updateAutoOrder, reports nothing to
        // SensorsDataHelper.
        String sql = "update booklist set autoorder = 0";
        DBAdapter.getInstance().execSQL(sql);
    }

    /**
     * 获取开通了自动订阅的书
     */
    public static JSONArray getAutoOrderBooks() {
        JSONArray res = new JSONArray();
        Cursor c = null;
        try {
            String selection = "autoorder == 1";
            String orderBy = "readlasttime desc";
            c = DBAdapter.getInstance().queryBooks(selection, orderBy, null);
            List<Integer> exist = new ArrayList<Integer>();
            // Rows come newest read first, so for a repeated bookid only the most recent row is
            // kept.
            while (c.moveToNext()) {
                int bookid = c.getInt(c.getColumnIndex("bookid"));
                if (exist.contains(bookid)) {
                    continue;
                }
                String name = c.getString(c.getColumnIndex("name"));
                int type = c.getInt(c.getColumnIndex("type"));
                // Types 26 and 27 get their name wrapped in 《》 if not already, plus a suffix. For
                // example, "X" with type 26 becomes "《X》  (听书)". An empty name is left as it is.
                if (type == 26 && !STR.isEmpty(name)) {
                    if (!name.startsWith("《")) {
                        name = "《" + name + "》";
                    }
                    name += "  (听书)";
                } else if (type == 27 && !STR.isEmpty(name)) {
                    if (!name.startsWith("《")) {
                        name = "《" + name + "》";
                    }
                    name += "  (大咖开讲)";
                }
                JSONObject obj = new JSONObject();
                exist.add(bookid);
                obj.put("BookId", bookid);
                obj.put("BookName", name);
                res.put(obj);
            }
        } catch (Exception e) {
            // 出错时返回已读取的部分
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    public static JSONArray getAutoOrderIds(){
        // Ids are added as strings, deduplicated and ordered like getAutoOrderBooks.
        JSONArray array = new JSONArray();
        Cursor c = null;
        try {

            String selection = "autoorder == 1";
            String orderBy = "readlasttime desc";
            c = DBAdapter.getInstance().queryBooks(selection, orderBy, null);
            List<Integer> exist = new ArrayList<Integer>();
            while (c.moveToNext()) {
                int bookid = c.getInt(c.getColumnIndex("bookid"));
                if (exist.contains(bookid)) {
                    continue;
                }
                exist.add(bookid);
                array.put(String.valueOf(bookid));
            }
        } catch (Exception e) {
            // 出错时返回已读取的部分
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return array;
    }

    public static CartoonFeeManager getInstance() {
        if (instance == null) {
            synchronized (CartoonFeeManager.class) {
                if (instance == null) {
                    instance = new CartoonFeeManager();
                }
            }
        }
        return instance;
    }

    // 按页返回自动订阅书籍的ID，以|分隔
    public static String getAutoOrderIdPage(int pageSize, int pageNum) {
        StringBuilder sb = new StringBuilder("");
        String selection = "autoorder == 1";
        String orderBy = "readlasttime desc";
        Cursor c = DBAdapter.getInstance().queryBooks(selection, orderBy, null);
        // Pages start at 1. With pageSize 10 and pageNum 2, ids at distinct positions 10 to 19 are
        // returned. A pageNum of 0 or less gives a negative start, which is clamped to the first
        // page.
        int startPos = (pageNum - 1) * pageSize;
        if (startPos < 0) {
            startPos = 0;
        }
        int endPos = startPos + pageSize;

        int index = 0;
        List<Integer> exist = new ArrayList<Integer>();
        // Duplicates are skipped before counting, so positions count distinct book ids only.
        while (c.moveToNext() && index < endPos) {
            int bookid = c.getInt(c.getColumnIndex("bookid"));
            if (exist.contains(bookid)) {
                continue;
            }
            exist.add(bookid);
            if (index < startPos) {
                index++;
                continue;
            }
            // The first id of the page has no leading separator, giving output like "5|9|12".
            if (index > startPos) {
                sb.append("|");
            }
            index++;
            sb.append(bookid + "");
        }
        c.close();
        return sb.toString();
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void removeTask(String key) {
        // Leaves currentKey unchanged even when key is the current one, unlike cancelTask.
        tasks.remove(key);
        books.remove(key);
    }

    public void flushOrder() {
        if (orderBookId == 0) {
            return;
        }
        // The id is cleared after writing, so a second call does nothing until setOrder runs
        // again.
        updateAutoOrder(orderBookId, orderFlag);
        orderBookId = 0;
    }

    public void finishBuy() {
        // Runs only once per markBuyPending. The current task is ended before the order flag is
        // written to the database.
        if (pendingBuy) {
            pendingBuy = false;
            finishCurrent();
            flushOrder();
        }
    }

    public void startTask(String key, String keyHead, int type) {
        CartoonFeeTask task = new CartoonFeeTask();
        // Registers the task before init and replaces any earlier task under the same keyHead.
        // Types 3 and 7 are tracked but never become current.
        tasks.put(keyHead, task);
        task.init(key, keyHead, type);
        if (type != 3 && type != 7) {
            currentKey = keyHead;
        }
    }

    /**
     * Checks whether a comic chapter's head may be had (CartoonFeeTask on the check's address),
     * then fetches it to keyHead; a priority line's task becomes the current one.
     */
    public void requestHead(String url, String keyHead, int lineType) {
        // The url becomes the task's key and lineType its type, so the type 3 and 7 rule of
        // startTask applies.
        startTask(url, keyHead, lineType);
    }

    public void resetOrderId() {
        orderBookId = 0;
    }

    public void updateTaskParams(HashMap<String, Object> params) {
        CartoonFeeTask task = getCurrentTask();
        if (task == null) {
            return;
        }
        task.updateParams(params);
    }

    public void setPayParams(String pk, String pca) {
        this.pk = pk;
        this.pca = pca;
    }

    public void setTaskInfo(int fee, String size, String payMode) {
        CartoonFeeTask task = getCurrentTask();
        if (task == null) {
            return;
        }
        task.setInfo(fee, size, payMode);
    }

    public void setTaskKey(String key) {
        CartoonFeeTask task = getCurrentTask();
        if (task != null) {
            task.setKey(key);
        }
    }

    public void markBuyPending() {
        CartoonFeeTask task = getCurrentTask();
        if (task == null) {
            return;
        }
        // Set only when a current task exists, so a later finishBuy always has something to end.
        pendingBuy = true;
    }

    public void setOrder(int id, boolean order) {
        // The read UI learns the state at once, while the database is updated only through
        // flushOrder.
        orderBookId = id;
        orderFlag = order;
        ReadOrderManager.getInstance().setOrderState(id, order);
    }

    public void finishTask(String keyHead) {
        CartoonFeeTask task = tasks.get(keyHead);
        if (task == null) {
            return;
        }
        // Cancels and removes the task under keyHead without releasing it, and keeps currentKey.
        task.cancel();
        removeTask(keyHead);
    }

    public void finishCurrent() {
        CartoonFeeTask task = getCurrentTask();
        if (task != null) {
            // Cancel, release, then drop from the maps. clearCurrentTask also resets pendingBuy.
            task.cancel();
            task.release();
            clearCurrentTask();
        }
    }

    public void cancelCartoonHead() {
        if (currentKey != null && currentKey.length() > 0) {
            CartoonHeadManager.getInstance().abortTask(currentKey);
        }
    }

    public boolean isOrderPending() {
        // Only a pending request to turn auto-subscribe on counts. A pending switch-off returns
        // false.
        return orderBookId != 0 && orderFlag;
    }

    public boolean isBuyPending() {
        return pendingBuy;
    }

    public boolean isTaskFinished() {
        CartoonFeeTask task = getCurrentTask();
        return task != null && task.isFinished();
    }

    public int getOrderBookId() {
        return orderBookId;
    }

    public String getPayInfo() {
        CartoonFeeTask task = getCurrentTask();
        if (task != null) {
            return task.getPayInfo();
        }
        return null;
    }

    public void clearCurrent() {
        CartoonFeeTask task = getCurrentTask();
        if (task != null) {
            // Resets rather than cancels, and clears the current key even when no task exists.
            task.reset();
        }
        clearCurrentTask();
    }

    public void resetPayParams() {
        pk = "";
        pca = "";
    }

    public void cancelTask(String keyHead) {
        CartoonFeeTask task = tasks.get(keyHead);
        if (task != null) {
            task.reset();
        }
        tasks.remove(keyHead);
        books.remove(keyHead);
        // Clears the current state only when the cancelled key is the current one. A null key
        // never matches.
        if (keyHead != null && keyHead.equals(currentKey)) {
            clearCurrentTask();
        }
    }

    public void deleteCurrentBook() {
        if (currentKey == null) {
            return;
        }
        // Type 1 goes to the zip controller and type 6 to the txt controller. Any other type goes
        // to Ebk3Controller, including 0 when no task is current.
        if (getCurrentType() == 1) {
            Ebk3ZipController.getInstance().deleteBook(currentKey);
        } else if (getCurrentType() == 6) {
            Ebk3TxtController.getInstance().deleteBook(currentKey);
        } else {
            Ebk3Controller.getInstance().deleteBook(currentKey);
        }
        clearCurrent();
    }

    public void putBook(String key, CartoonBook book) {
        // Creates the map lazily, as initMaps does.
        if (books == null) {
            books = new HashMap<>();
        }
        books.put(key, book);
    }

    public String getCurrentTaskInfo() {
        CartoonFeeTask task = getCurrentTask();
        return task != null ? task.getChapterKey() : null;
    }

    public boolean isOrderFlag() {
        return orderFlag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void clearCurrentTask() {
        // After the key becomes empty, getCurrentTask and getCurrentBook look up "" instead of the
        // old key.
        tasks.remove(currentKey);
        books.remove(currentKey);
        currentKey = "";
        pendingBuy = false;
    }

    public void initMaps() {
        if (books == null) {
            books = new HashMap<>();
        }
        if (tasks == null) {
            tasks = new HashMap<>();
            // currentKey is set only when the task map is first created, so a later initMaps call
            // keeps the current key.
            currentKey = "";
        }
    }

    public CartoonBook getCurrentBook() {
        return books != null ? books.get(currentKey) : null;
    }

    public CartoonFeeTask getCurrentTask() {
        return tasks != null ? tasks.get(currentKey) : null;
    }

    public int getCurrentType() {
        CartoonFeeTask task = getCurrentTask();
        if (task != null) {
            return task.getType();
        }
        // 0 is the value used when no current task exists.
        return 0;
    }

    public String buildParams() {
        StringBuilder sb = new StringBuilder();
        // For pk "a" and an empty pca the result is "&pk=a". An empty or null value is left out.
        if (!TextUtils.isEmpty(pk)) {
            sb.append("&pk=");
            sb.append(pk);
        }
        if (!TextUtils.isEmpty(pca)) {
            sb.append("&pca=");
            sb.append(pca);
        }
        // The values are used once: both are reset to "", so a second call without setPayParams
        // returns "".
        resetPayParams();
        return sb.toString();
    }

    public String getCurrentKey() {
        return currentKey;
    }
}
