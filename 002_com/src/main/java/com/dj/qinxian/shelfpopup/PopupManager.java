/*
 * Global queue deciding which shelf popup is on screen, holding one current popup and a list of
 * pending ones. Popups enter through addPopup and leave through removePopup; showNext and
 * ensureShowing pick from the queue, while canShowPopup gates automatic shows on the fragment
 * still existing, no global dialog or guide being active, the bookshelf tab being on top, and the
 * popup's own canHide.
 */
package com.dj.qinxian.shelfpopup;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.Interface.PopupController;
import com.torbedor.iReader.globalDialog.GlobalDialogManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PopupManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PopupManager instance = new PopupManager();

    public static PopupManager getInstance() {
        return instance;
    }

    // 当前正在显示的弹窗
    private PopupController currentPopup;
    // 待显示弹窗列表
    private List<PopupController> popups = new ArrayList<>();

    /**
     * A popup whose fragment is gone is dropped from the queue here as a side effect, so a call
     * that reads like a test can shrink popups.
     */
    private boolean canShowPopup(PopupController popup) {
        BaseFragment fragment = popup.getFragment();
        if (fragment == null) {
            if (popups.contains(popup)) {
                popups.remove(popup);
            }
            return false;
        }
        if (GlobalFieldRely.isShowingGlobalDialog || GlobalDialogManager.isShowing) {
            return false;
        }
        if (!MainTabConfig.isBookshelfTabSelected() || !(fragment.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment)) {
            return false;
        }
        if (GuideHelper.GuideCallback != 0) {
            return false;
        }
        return popup.canHide();
    }

    public boolean hasPending() {
        return popups.size() != 0;
    }

    public boolean isPopupShowing() {
        return currentPopup != null;
    }

    /**
     * A picked popup that fails canShowPopup stays queued and is retried on a later call.
     * A shown popup stays in popups until removePopup.
     */
    public void showNext() {
        if (popups.size() == 0) {
            return;
        }
        PopupController next = pickNext();
        if (next == null || !canShowPopup(next)) {
            return;
        } else {
            next.show();
            currentPopup = next;
        }
    }

    /**
     * Shows without any canShowPopup check; passing null only clears the current popup.
     */
    public void showPopup(PopupController popup) {
        if (popup == null) {
            currentPopup = null;
            return;
        }
        popup.show();
        currentPopup = popup;
    }

    public void addPopup(PopupController popup) {
        if (popup == null) {
            return;
        }
        // Duplicates are not queued twice, but a popup already queued can still be shown below if
        // nothing is current.
        if (!this.popups.contains(popup)) {
            popups.add(popup);
        }
        if (currentPopup == null && canShowPopup(popup)) {
            showPopup(popup);
        }
    }

    public void removePopup(PopupController popup) {
        if (popup == null) {
            return;
        }
        if (popups.contains(popup)) {
            popups.remove(popup);
        }
        // dismiss is called even when the popup was never queued or shown.
        popup.dismiss();
        if (popup == currentPopup) {
            currentPopup = null;
        }
    }

    public void ensureShowing() {
        PopupController current = this.currentPopup;
        if (current == null) {
            showNext();
        } else if (!current.isShowing()) {
            showPopup(this.currentPopup);
        }
    }

    private PopupController pickNext() {
        PopupController nextPopup = null;

        for (PopupController popup : popups) {
            // Strict less-than picks the lowest priority value and keeps the earliest queued popup
            // on ties: priorities 3, 1, 1 select the first popup with 1.
            if (nextPopup == null || popup.getPriority() < nextPopup.getPriority()) {
                nextPopup = popup;
            }
        }
        return nextPopup;
    }
}
