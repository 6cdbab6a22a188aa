/*
 * Serves the app's component implementations by their interface type, and it registers one: an
 * empty-state factory. Each page it makes sits inside a list's container and switches between
 * loading, none and error views.
 */
package com.torbedor.iReader.app.api;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.api.api.IMgr;
import com.dj.api.component.ui.EmptyUI;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The app's components by type (IMgr): the lists' empty state (EmptyUI.Factory). */
public final class ApiMgr implements IMgr {
    public static final ApiMgr INSTANCE = new ApiMgr();

    /**
     * Keys are interface classes and values are their implementations. The map is filled in the
     * constructor and only read afterwards.
     */
    private final Map<Class<?>, Object> components = new HashMap<>();

    private ApiMgr() {
        // The factory is the EmptyPage constructor, so each call builds a new page inside the
        // given container.
        components.put(EmptyUI.Factory.class, (EmptyUI.Factory) EmptyPage::new);
    }

    @Override
    public <T> T get(Class<T> type) {
        // An unregistered type yields null, and type.cast throws if a stored value does not fit
        // its key.
        return type.cast(components.get(type));
    }

    /** A text in the middle of the list's place, and under an error the button to try again. */
    private static final class EmptyPage implements EmptyUI {
        private final LinearLayout root;
        private final TextView tip;
        private final Button retry;
        private String noneText = "暂无内容";

        /**
         * The page is added to the container at once and fills it, but it stays hidden until a
         * show call.
         */
        EmptyPage(ViewGroup container) {
            root = new LinearLayout(container.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            tip = new TextView(container.getContext());
            retry = new Button(container.getContext());
            retry.setText("重试");
            root.addView(tip);
            root.addView(retry);
            root.setVisibility(View.GONE);
            container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Every visible state goes through here: the text is replaced, and retry is shown only
         * when asked for.
         */
        private void show(String text, boolean withRetry) {
            tip.setText(text);
            retry.setVisibility(withRetry ? View.VISIBLE : View.GONE);
            root.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoading() {
            show("加载中…", false);
        }

        @Override
        public void onError() {
            show(noneText, true);
        }

        @Override
        public void onNone() {
            show(noneText, false);
        }

        @Override
        public void hide() {
            root.setVisibility(View.GONE);
        }

        @Override
        public View getShowingView() {
            return root;
        }

        @Override
        public void setNoneTipText(String text) {
            noneText = text;
        }

        @Override
        public void setErrorBtnText(String text) {
            retry.setText(text);
        }

        @Override
        public void onErrorClick(Function1<EmptyUI, Unit> action) {
            // Each call replaces the previous listener, and the action receives this page itself.
            retry.setOnClickListener(v -> action.invoke(this));
        }
    }
}
