package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.View;

/**
 * A single callback for any view behaviour. The view itself is the only argument.
 */
public interface ViewCallback {

    /**
     * View的某种行为回调
     *
     * @param view 来自于View的回调的View对象
     *             如果有多个行为，需要在View中扩展
     */
    void onViewAction(View view);
}
