/*
 * Checks the user's books for updates against a server endpoint whose settings live in
 * SPHelperTemp. parseConfig stores or clears those settings. checkUpdate reads them, asks the
 * caller's UpdateCallback for books, and posts their ids as JSON. The reply goes through
 * parseResponse and handleItems to applyMagicUpdate. That method compares each magazine's server
 * version with the highest version from MagazineUpdateRequest and writes a new chapter count to
 * the matching DBAdapter book. updateItems and released are shared between the request side and
 * the reply side, so release stops any reply that arrives later.
 */
package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookUpdateChecker {
    /**
     * These four SPHelperTemp keys are written together by parseConfig and reset together by
     * clearCheckConfig.
     */
    private static final String KEY_CHECK_FLAG = "BookUpdateCheckFlag";
    private static final String KEY_MAGIC_UPDATE_URL = "BookUpdateCheckMagicUpdateURL";
    private static final String KEY_CHECK_URL = "BookUpdateCheckURL";
    private static final String KEY_MAX_NUM = "BookUpdateCheckMaxNum";
    private HttpChannel httpChannel;
    /**
     * These are the items the callback returned at the last buildCheckPayload; findBookId maps a
     * magazine id in the reply back to one of these book ids.
     */
    private ArrayList<BookUpdateItem> updateItems;
    /**
     * Set only by release, and nothing in this class clears it; applyMagicUpdate checks it before
     * work and again before refreshing covers.
     */
    private boolean released = false;
    private UpdateCallback callback;

    public BookUpdateChecker() {
    }

    /**
     * Only MAGIC items are acted on, and a null list counts as empty.
     */
    private void handleItems(ArrayList<BookUpdateItem> values) {
        int size = values == null ? 0 : values.size();
        for (int i = 0; i < size; i++) {
            BookUpdateItem item = values.get(i);
            switch (item.type) {
                case MAGIC:
                    applyMagicUpdate(item);
                    break;
            }
        }
    }

    private boolean isUpdateCheckEnabled() {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        String flag = sp.getString(KEY_CHECK_FLAG, "");
        // The default empty string means checks are disabled until parseConfig stores "y".
        return flag.equalsIgnoreCase("y");
    }

    /**
     * Returns the book id of the first MAGIC item whose magicId matches, or 0 when none does; 0
     * also results after release nulls updateItems.
     */
    private int findBookId(int magicId) {
        int size = updateItems == null ? 0 : updateItems.size();
        for (int i = 0; i < size; i++) {
            BookUpdateItem item = updateItems.get(i);
            if (item.type == BookUpdateItem.UpdateType.MAGIC) {
                int _id = item.getInt("magicId");
                if (_id == magicId) {
                    return item.id;
                }
            }
        }

        return 0;
    }

    private String getCheckUrl() {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        return sp.getString(KEY_CHECK_URL, "");
    }

    /**
     * Returns the highest numeric version among the fetched entries, with an empty version counted
     * as 0, so versions "3", "7" and "" give 7. A null response, a code other than "0" or no
     * entries all give 0.
     */
    private int getMaxVersion(int groupId) {
        int result = 0;
        MagazineUpdateRequest r = new MagazineUpdateRequest();
        MagazineUpdateRequest.MagazineUpdateResponse response = r.fetch(groupId);
        if (response == null) {
            return 0;
        }
        if (!STR.isEmptyNull(response.code) && response.code.equals("0")) {
            ArrayList<MagazineUpdateInfo> infos = response.items;
            int size = infos == null ? 0 : infos.size();
            for (int i = 0; i < size; i++) {
                MagazineUpdateInfo info = response.items.get(i);
                int v = STR.isEmptyNull(info.version) ? 0 : Integer.parseInt(info.version);
                if (result < v) {
                    result = v;
                }
            }
        }

        return result;
    }

    public static final String getMagicUpdateUrl() {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        return sp.getString(KEY_MAGIC_UPDATE_URL, "");
    }

    private int getMaxNum() {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        return sp.getInt(KEY_MAX_NUM, 0);
    }

    /**
     * hasNew holds only when the reply's vId is above that highest version. For example, vId 8
     * against 7 sets mNewChapCount to 8, while vId 7 sets it to 0. The found book is always
     * written back, so an old count is cleared.
     */
    private void applyMagicUpdate(BookUpdateItem item) {
        if (released)
            return;
        int magicId = item.getInt("magicId");
        if (magicId == -1)
            return;
        int version = getMaxVersion(magicId);
        boolean hasNew = item.version > version;
        int bookId = findBookId(magicId);
        // A magazine id the request did not send has no book to update.
        if (bookId == 0)
            return;
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        if (book == null) {
            return;
        }
        book.mNewChapCount = hasNew ? item.version : 0;
        DBAdapter.getInstance().updateBook(book);
        if (hasNew) {
            // getMaxVersion and the DB writes run between the first check and here, so release may
            // have happened meanwhile.
            if (released)
                return;
            BookCoverManager.getInstance().refreshCovers();
        }
    }

    private void cancelRequest() {
        if (httpChannel != null) {
            httpChannel.cancel();
        }
        // Dropping the reference lets the next cancelRequest skip a channel that is already
        // finished.
        httpChannel = null;
    }

    /**
     * Produces {"ebk3":[book ids],"magazine":[magicIds]}, with magicId -1 entries left out. It
     * returns "" when there is no callback or no items, and checkUpdate then sends nothing. As a
     * side effect it stores updateItems for findBookId.
     */
    private String buildCheckPayload() {
        if (callback == null) {
            return "";
        }

        // maxNum is 0 when parseConfig never stored one.
        updateItems = callback.getUpdateItems(getMaxNum());
        int size = updateItems == null ? 0 : updateItems.size();
        if (size == 0) {
            return "";
        }

        JSONObject json = new JSONObject();
        JSONArray ebk3 = new JSONArray();
        JSONArray magic = new JSONArray();

        for (int i = 0; i < size; i++) {
            BookUpdateItem item = updateItems.get(i);
            switch (item.type) {
                case EBK3:
                    ebk3.put(item.id);
                    break;
                case MAGIC:
                    int magicId = item.getInt("magicId");
                    if (magicId != -1) {
                        magic.put(magicId);
                    }
                    break;
            }
        }

        try {
            json.put("ebk3", ebk3);
            json.put("magazine", magic);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    private void saveCheckConfig(int maxNum, String url, String flag) {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        sp.setInt(KEY_MAX_NUM, maxNum);
        sp.setString(KEY_CHECK_URL, url);
        sp.setString(KEY_CHECK_FLAG, flag);
    }

    private void saveMagicUpdateUrl(String url) {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        sp.setString(KEY_MAGIC_UPDATE_URL, url);
    }

    /**
     * After this, isUpdateCheckEnabled is false and getMagicUpdateUrl returns "".
     */
    private void clearCheckConfig() {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        sp.setInt(KEY_MAX_NUM, 0);
        sp.setString(KEY_CHECK_URL, "");
        sp.setString(KEY_CHECK_FLAG, "");
        sp.setString(KEY_MAGIC_UPDATE_URL, "");
    }

    /**
     * Expects {"code":"0","body":{"magazine":[{"id":..,"vId":..}]}}. Entries with a missing or 0
     * id are skipped, and vId defaults to 0.
     */
    private void parseResponse(String data) {
        ArrayList<BookUpdateItem> values = new ArrayList<BookUpdateItem>();

        if (!STR.isEmptyNull(data)) {
            try {
                JSONObject json = new JSONObject(data);
                String code = json.optString("code", "");
                // A non-"0" code returns before handleItems, so no book is touched.
                if (!code.equals("0")) {
                    return;
                }

                JSONObject item = json.optJSONObject("body");
                if (item != null) {
                    JSONArray ebk3 = item.optJSONArray("ebk3");
                    JSONArray magazine = item.optJSONArray("magazine");
                    int size = magazine == null ? 0 : magazine.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject obj = magazine.getJSONObject(i);
                        int groupId = obj.optInt("id", 0);
                        int version = obj.optInt("vId", 0);
                        if (groupId == 0) {
                            continue;
                        }

                        BookUpdateItem ui = new BookUpdateItem();
                        ui.version = version;
                        ui.type = BookUpdateItem.UpdateType.MAGIC;
                        ui.setInt("magicId", groupId);
                        values.add(ui);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Still reached after a JSON error, so entries parsed before the error are applied.
        handleItems(values);
    }

    /**
     * Any flag other than "y", including a missing one, clears every stored setting. Malformed
     * JSON also clears them, while empty input leaves them unchanged. A config without a magazine
     * object stores an empty magazine update URL.
     */
    public void parseConfig(String data) {
        if (STR.isEmptyNull(data)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(data);
            String flag = json.optString("flag");
            if (!flag.equalsIgnoreCase("y")) {
                clearCheckConfig();
                return;
            }
            int maxNum = json.optInt("maxNum", 0);
            String url = json.optString("url", "");

            JSONObject magic = json.optJSONObject("magazine");
            String magicUrl = magic == null ? "" : magic.optString("updateUrl", "");
            saveMagicUpdateUrl(magicUrl);

            saveCheckConfig(maxNum, url, flag);
        } catch (JSONException e) {
            e.printStackTrace();
            clearCheckConfig();
        }
    }

    /**
     * Any earlier request is cancelled first, so at most one channel is live. The callback is
     * stored before the payload is built because buildCheckPayload reads it.
     */
    public void checkUpdate(UpdateCallback callback) {
        cancelRequest();

        String url = getCheckUrl();
        boolean enable = isUpdateCheckEnabled();
        if (!enable) {
            return;
        }

        this.callback = callback;

        String payload = buildCheckPayload();
        if (STR.isEmptyNull(payload) || STR.isEmptyNull(url)) {
            return;
        }

        // The JSON goes as a single "ids" form value, encoded to UTF-8 bytes below.
        String body = "ids=" + payload;
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int act, Object obj) {
                // event 5: the request finished and obj holds the response text
                if (act == 5) {
                    String data = (String) obj;
                    parseResponse(data);
                }
            }
        });

        try {
            httpChannel.getUrlString(url, body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Afterwards, any reply that still arrives finds no items and sees released, so it changes
     * nothing.
     */
    public void release() {
        cancelRequest();
        this.updateItems = null;
        this.released = true;
    }
}
