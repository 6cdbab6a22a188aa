/*
 * Only direct children that listen get the change, with the same flag. Deeper views hear it only
 * if their own parent passes it on.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

/** A constraint layout that hands a theme change on to its children that follow the theme. */
public class ThemeConstraintLayout extends ConstraintLayout implements OnThemeChangedListener {

    public ThemeConstraintLayout(Context context) {
        super(context);
    }

    public ThemeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onThemeChanged(boolean changed) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OnThemeChangedListener) {
                ((OnThemeChangedListener) getChildAt(i)).onThemeChanged(changed);
            }
        }
        // It redraws itself whether or not the flag says anything changed.
        invalidate();
    }
}
