/*
 * Base View for shelf cells, with integer constants marking an add button, a book or a folder.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;

/**
 * 书柜基类
 */

public class ShelfItemView extends View
{
    //添加按钮
    public static final int TYPE_ADD      = 1;
    public static final int TYPE_BOOK     = 2;
    public static final int TYPE_FOLDER   = 3;

    public ShelfItemView(Context context)
    {
        super(context);
    }
}
