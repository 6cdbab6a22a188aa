/*
 * Reacts to the share card being cancelled: when the card was opened over the TXT book reader
 * activity, it calls SystemBarUtil.closeNavigationBar on that activity.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.DialogInterface;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

class UIShareCard$CancelListener implements DialogInterface.OnCancelListener
{
    final UIShareCard card;

    UIShareCard$CancelListener(UIShareCard card)
    {
        this.card = card;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (null != card.activity && card.activity instanceof Activity_BookBrowser_TXT)
        {
            SystemBarUtil.closeNavigationBar(card.activity);
        }
    }
}
