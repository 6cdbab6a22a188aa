/*
 * Contract for a popup backed by a BaseFragment. It exposes the popup's priority, whether it is
 * showing or dismissable, show and dismiss, and resume and attach hooks. The PRIORITY_ constants
 * are distinct ints from 1 to 6.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public interface PopupFragmentHost {

    int PRIORITY_LOW = 1;
    int PRIORITY_URGENT = 2;
    int PRIORITY_HIGH = 4;
    int PRIORITY_DEFAULT = 6;
    int PRIORITY_SYSTEM = 5;
    int PRIORITY_TOP = 3;

    BaseFragment getFragment();
    int getPriority();
    boolean isShowing();
    boolean isDismissable();
    void dismiss();
    void show();
    void onResumed();
    void onAttached();

}
