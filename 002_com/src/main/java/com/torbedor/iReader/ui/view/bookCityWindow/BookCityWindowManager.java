/*
 * Keeps one process-wide registry of book city popup windows keyed by an int type, and passes
 * strings from them on to the handlers registered most recently. addWindow and removeWindow keep
 * the registry in step with show and dismiss, and isEmpty reports whether any type is registered.
 * loadUrl, notifyData, callText and handleAction forward only when their handler is set and the
 * string is non-empty, so calls made before a handler is registered are dropped.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.text.TextUtils;

import java.util.LinkedHashMap;

/**
 * 书城弹窗管理
 */

public class BookCityWindowManager {

    public static final int FLAG_TWO = 2;
    public static final int FLAG_THREE = 3;
    public static final int FLAG_FOUR = 4;
    private static BookCityWindowManager instance;
    /**
     * Kept in insertion order with one window per type, so a second window for a type already
     * present is neither stored nor shown.
     */
    private LinkedHashMap<Integer, CommonWindow> windows = new LinkedHashMap<>();
    private ActionHandler actionHandler;
    private UrlHandler urlHandler;
    private StringDataListener dataListener;
    private TextCallback textCallback;

    private BookCityWindowManager() {
    }

    public static BookCityWindowManager getInstance() {
        // The unsynchronized test avoids locking once the instance exists, and the inner test
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (BookCityWindowManager.class) {
                if (instance == null) {
                    instance = new BookCityWindowManager();
                }
            }
        }
        return instance;
    }

    public void addWindow(int type, CommonWindow window) {
        if ((!windows.containsKey(type))) {
            windows.put(type, window);
            // A null window still occupies its type, so isEmpty stays false until that type is
            // removed.
            if (window != null)
                window.show();
        }
    }

    public void removeWindow(int type, CommonWindow window) {
        if ((!windows.containsKey(type))) return;
        windows.remove(type);
        window.dismiss();
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void setUrlHandler(UrlHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    public void loadUrl(String url) {
        if ((urlHandler != null) && (!TextUtils.isEmpty(url))) {
            urlHandler.handleUrl(url);
        }
    }

    public void notifyData(String data) {
        if ((dataListener != null) && (!TextUtils.isEmpty(data))) {
            dataListener.onData(data);
        }
    }

    public void callText(String text) {
        if ((textCallback != null) && (!TextUtils.isEmpty(text))) {
            textCallback.onText(text);

        }
    }

    public void handleAction(int type, String data) {
        // Only types 1 and 2 are forwarded; any other type is ignored.
        if ((actionHandler != null) && !TextUtils.isEmpty(data))
            switch (type) {
                case WindowActionHandler.ACTION_TYPE_TWO:
                    actionHandler.handle(data, WindowActionHandler.ACTION_TYPE_TWO);
                    break;
                case WindowActionHandler.ACTION_TYPE_ONE:
                    actionHandler.handle(data, WindowActionHandler.ACTION_TYPE_ONE);
                    break;
            }
    }

    public boolean isEmpty() {
        return windows.size() == 0;
    }

    public void setDataListener(StringDataListener listener) {
        this.dataListener = listener;
    }

    public void setTextCallback(TextCallback callback) {
        this.textCallback = callback;
    }
}
