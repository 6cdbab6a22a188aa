package com.dj.qinxian.fee;

import com.dj.qinxian.listener.ActionCancelListener;
import com.torbedor.iReader.voice.entity.ClubFeeBean;

/**
 * The callback of a chapter's play order: it hears the order's result (paid, failed, cancelled)
 * and, before that, the chapter's fee state. onFeeUpdate returns true when it takes the chapter
 * over itself (a preview or a free chapter plays), false to let the order go on.
 */
public abstract class FeeListener implements ActionCancelListener<FeeResult> {

    public boolean onFeeUpdate(ClubFeeBean feeBean) {
        return false;
    }

    public void onFeeStatus(ClubFeeBean feeBean) {
    }
}
