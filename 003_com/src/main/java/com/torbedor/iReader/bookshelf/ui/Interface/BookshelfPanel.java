/*
 * Contract for a panel that can be shown and dismissed. It reports its visibility, enabled state
 * and priority, exposes its BaseFragment, and declares LEVEL constants 1 to 6.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public interface BookshelfPanel {

    int LEVEL_1 = 1;
    int LEVEL_2 = 2;
    int LEVEL_3 = 3;
    int LEVEL_4 = 4;
    int LEVEL_5 = 5;
    int LEVEL_6 = 6;


    boolean isShowing();

    boolean isPanelEnabled();

    void show();

    void dismiss();

    void onShown();

    void onHidden();

    int getPriority();

    BaseFragment getFragment();


}
