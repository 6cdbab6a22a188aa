/*
 * Base for shelf popups bound to a fragment held only weakly, so a queued popup does not keep its
 * fragment reachable. hideFragment queues this popup with the PopupManager singleton and refresh
 * removes and dismisses it there; subclasses supply display, state and priority.
 */
package com.dj.qinxian.shelfpopup;

import com.torbedor.iReader.bookshelf.ui.Interface.PopupController;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.ref.WeakReference;

public abstract class BasePopup<T extends BaseFragment> implements PopupController {
    private WeakReference<BaseFragment> fragmentRef;

    public BasePopup(T fragment) {
        fragmentRef = new WeakReference<BaseFragment>(fragment);
    }

    @Override
    public void hideFragment() {
        PopupManager.getInstance().addPopup(this);
    }

    @Override
    public void refresh() {
        PopupManager.getInstance().removePopup(this);
    }

    @Override
    public abstract boolean canHide();

    @Override
    public abstract void show();

    @Override
    public abstract void dismiss();

    @Override
    public abstract int getPriority();

    @Override
    public abstract boolean isShowing();

    @Override
    public T getFragment() {
        if (fragmentRef == null) {
            return null;
        }
        // Null once the fragment has been garbage collected, which PopupManager treats as a signal
        // to drop the popup.
        return (T) fragmentRef.get();
    }
}
