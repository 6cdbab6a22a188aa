/*
 * Adds the same horizontal padding on both sides of every item in the platform list. Layout type 2
 * uses 35dp per side, so neighbouring icons sit 70dp apart. Any other type uses 11.33dp per side,
 * about 22.66dp between icons.
 */
package com.torbedor.iReader.account.Login.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.tools.Util;

public class LoginPlatformRecyclerViewDecoration extends RecyclerView.ItemDecoration {

    private int layoutType;
    private final int largeSpacing = Util.dipToPixel2(35);
    private final int smallSpacing = Util.dipToPixel2(11.33F);
    private int spacing;

    public LoginPlatformRecyclerViewDecoration(int layoutType) {
        this.layoutType = layoutType;
        // Fixed at construction; only the value 2 selects the large spacing.
        if (layoutType != 2) spacing = smallSpacing;
        else spacing = largeSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only left and right are set, so items get no vertical offset.
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
