package com.dj.api.component.ui;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The state a list shows in its place while it has no rows: loading, an error with a button to
 * try again, or nothing to show. A Factory (from IMgr) makes one over a container.
 */
public interface EmptyUI {

    interface Factory {
        EmptyUI create(ViewGroup container);
    }

    void onLoading();

    void onError();

    void onNone();

    /** The list has rows: the state goes away. */
    void hide();

    void setNoneTipText(String text);

    /** The view the state shows in the container (a pull-to-refresh layout hands its pull to it). */
    android.view.View getShowingView();

    void setErrorBtnText(String text);

    /** What the error's button does. */
    void onErrorClick(Function1<EmptyUI, Unit> action);
}
