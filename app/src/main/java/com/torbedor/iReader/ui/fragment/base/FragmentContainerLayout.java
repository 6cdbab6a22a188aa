package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container that cover fragments are started into when an activity gives its own one
 * ({@link CoverFragmentManager#startFragment(BaseFragment, android.view.ViewGroup)}).
 */
public class FragmentContainerLayout extends FrameLayout {

    public FragmentContainerLayout(Context context) {
        super(context);
    }
}
