/*
 * Adds the same horizontal margin to both sides of every login-platform item: wide for layout type
 * 2, narrow for any other type.
 */
package com.torbedor.iReader.account.Login.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.tools.Util;

public class LoginPlatformRecyclerViewDecoration extends RecyclerView.ItemDecoration {
    private final int wideSpacing = Util.dipToPixel2(35);//两侧间距
    private final int narrowSpacing = Util.dipToPixel2(11.33f);//间距
    private int spacing;
    private int layoutType;

    public LoginPlatformRecyclerViewDecoration(int layoutType) {
        this.layoutType = layoutType;
        if (layoutType != 2) { //判断layout的类型
            this.spacing = narrowSpacing;
        } else {
            this.spacing = wideSpacing;
        }
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Both sides get the spacing, so neighbours end up twice that apart: about 22.66dp between
        // icons when narrow, 70dp when wide.
        outRect.right = outRect.left = spacing;
    }
}
