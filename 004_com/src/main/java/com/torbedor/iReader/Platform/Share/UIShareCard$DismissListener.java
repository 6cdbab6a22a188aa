/*
 * Runs when the share card is dismissed and, only if the card's activity is the TXT book reader,
 * calls SystemBarUtil.closeNavigationBar on it, the same check and call as the cancel listener.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.DialogInterface;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

class UIShareCard$DismissListener implements DialogInterface.OnDismissListener
{
    final UIShareCard card;

    UIShareCard$DismissListener(UIShareCard card)
    {
        this.card = card;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (null != card.activity && card.activity instanceof Activity_BookBrowser_TXT)
        {
            SystemBarUtil.closeNavigationBar(card.activity);
        }
    }
}
