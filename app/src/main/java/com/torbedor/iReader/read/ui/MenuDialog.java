/*
 * A dialog that lays out a column of texts and two buttons from the values handed to its
 * constructor, by default the static touristText fields, which must be filled in before it is
 * built. setup builds the content and must run before show. Either button goes through close,
 * which hands the dialog to the listener's resumeAfterDialog, or dismisses it when no listener is
 * set. Every dismissal, including a cancel, reports onDismiss to the listener.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;

import java.util.ArrayList;

/**
 * The prompt a reader who has not agreed to the privacy terms sees after reading a while (the
 * server's "touristText": shown every touristTextTime minutes, at most touristTextNums times): its
 * title, text, the terms' links, "agree" (the terms are agreed, reading goes on) and "browse on".
 */
public class MenuDialog extends Dialog {
    public static int touristTextTime;
    public static int touristTextNums;
    public static String touristTextTitle;
    public static String touristTextText;
    public static String touristTextSubtext;
    public static ArrayList<String> touristTextLinks;

    /**
     * Copied at construction, so later changes to the static fields don't reach a dialog already
     * built.
     */
    private final String title;
    private final String text;
    private final String subtext;
    private final ArrayList<String> links;
    private MenuWindow.MenuWindowListener listener;
    private boolean resumeScroll;

    public MenuDialog(Activity activity) {
        this(activity, touristTextTitle, touristTextText, touristTextSubtext, touristTextLinks);
    }

    protected MenuDialog(Activity activity, String title, String text, String subtext, ArrayList<String> links) {
        super(activity);
        this.title = title;
        this.text = text;
        this.subtext = subtext;
        this.links = links;
    }

    public void setMenuListener(MenuWindow.MenuWindowListener listener) {
        this.listener = listener;
    }

    /** Lays the prompt out; resumeScroll: auto-scroll was running and goes on after it. */
    public void setup(boolean cancelable, boolean resumeScroll) {
        this.resumeScroll = resumeScroll;
        setCancelable(cancelable);
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        // Raw pixels, not dp, so the inset looks smaller on denser screens.
        column.setPadding(48, 48, 48, 48);
        addText(column, title);
        addText(column, text);
        addText(column, subtext);
        if (links != null) {
            for (String link : links) {
                addText(column, link);
            }
        }
        // The first button records the terms as agreed under user_agree_privacy_dialog before
        // closing; the second button closes without saving anything.
        TextView agree = addText(column, "\u540c\u610f");
        agree.setOnClickListener(v -> {
            SPHelper.getInstance().commitBoolean("user_agree_privacy_dialog", true);
            close();
        });
        TextView later = addText(column, "\u7ee7\u7eed\u6d4f\u89c8");
        later.setOnClickListener(v -> close());
        setContentView(column);
        setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    private TextView addText(LinearLayout column, String s) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(s);
        // A null or empty text still adds a row but hides it, so a missing title, text, subtext or
        // link takes no space.
        view.setVisibility(TextUtils.isEmpty(s) ? TextView.GONE : TextView.VISIBLE);
        column.addView(view);
        return view;
    }

    private void close() {
        if (listener != null) {
            // shown is always true here; resumeScroll passes on the auto-scroll state given to
            // setup.
            listener.resumeAfterDialog(true, resumeScroll, this);
        } else {
            dismiss();
        }
    }
}
