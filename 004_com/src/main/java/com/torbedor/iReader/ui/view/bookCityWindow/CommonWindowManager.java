/*
 * Keeps one shared registry of popup windows keyed by an int type, plus one listener slot for each
 * kind of popup outcome. A type can be added only once, and a non-null window gets onAdded;
 * removal calls onRemoved. The LinkedHashMap keeps windows in insertion order. Each notify method
 * forwards a tag to its listener and does nothing when that listener is null or the tag is empty;
 * each setter replaces the previous listener.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.text.TextUtils;

import java.util.LinkedHashMap;

/**
 * 弹窗管理类
 * <p/>
 * 作用:
 * 1.用集合保存弹窗队列
 * 2.提供关闭/删除 弹窗方法
 * 3.提供取消监听
 */

public class CommonWindowManager {

    private LinkedHashMap<Integer, CommonWindow> windows = new LinkedHashMap();
    private static CommonWindowManager instance;
    private clearValviVio cancelListener;
    private ActionHandler typedListener;
    private isPaginated clickListener;
    private ideaRef closeListener;
    public static final int TYPE_LOW = 2;
    public static final int TYPE_MEDIUM = 3;
    public static final int TYPE_HIGH = 4;

    private CommonWindowManager() {
    }

    /**
     * Created lazily on first call; the lock is taken only while instance is still null.
     */
    public static CommonWindowManager getInstance() {
        if (instance == null) {
            synchronized (CommonWindowManager.class) {
                if (instance == null) {
                    instance = new CommonWindowManager();
                }
            }
        }
        return instance;
    }

    public boolean isEmpty() {
        return windows.size() == 0;
    }

    /**
     * A later add for a type already present is ignored, so the first window stays. A null window
     * can be stored but gets no onAdded call.
     */
    public void addWindow(int type, final CommonWindow window) {
        //unique
        if (windows.containsKey(type))
            return;
        windows.put(type, window);
        if (window != null) {
            window.onAdded();
        }
    }

    public void setClickListener(isPaginated listener) {
        this.clickListener = listener;
    }

    public void setCloseListener(ideaRef listener) {
        this.closeListener = listener;
    }

    public void setCancelListener(clearValviVio listener) {
        this.cancelListener = listener;
    }

    public void setTypedListener(ActionHandler listener) {
        this.typedListener = listener;
    }

    public void notifyClose(final String tag) {
        if (closeListener != null && !TextUtils.isEmpty(tag)) {
            closeListener.onClose(tag);
        }
    }

    public void notifyClick(final String tag) {
        if (clickListener != null && !TextUtils.isEmpty(tag)) {
            clickListener.onClick(tag);
        }
    }

    /**
     * Only show and click are forwarded. Other codes, such as close or cancel, produce no call.
     */
    public void notifyTyped(int action, final String tag) {
        if (typedListener != null && !TextUtils.isEmpty(tag)) {
            switch (action) {
                case PopupResultListener.ACTION_SHOW:
                    typedListener.handle(tag, PopupResultListener.ACTION_SHOW);
                    break;
                case PopupResultListener.ACTION_CLICK:
                    typedListener.handle(tag, PopupResultListener.ACTION_CLICK);
                    break;
            }
        }
    }

    /**
     * Does nothing for an absent type. The window passed in, not the one stored, receives
     * onRemoved.
     */
    public void removeWindow(int type, final CommonWindow window) {
        if (!windows.containsKey(type))
            return;
        windows.remove(type);
        window.onRemoved();
    }

    public void notifyCancel(final String tag) {
        if (cancelListener != null && !TextUtils.isEmpty(tag)) {
            cancelListener.onCancel(tag);
        }
    }

}
