package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * The editor of a note or a chapter comment: the text it is about, the text field with its count
 * and limit, whom the note is shown to, close and submit.
 */
public class ZyEditorView extends LinearLayout {
    private final TextView summaryView;
    private final ZyEditText editText;
    private final TextView permissionView;
    private final TextView countView;
    private ZyEditorHelper.IInteractListener interactListener;
    private ZyEditorHelper.IUIListener uiListener;
    private boolean onlyForSelf;
    private boolean permissionEnabled = true;
    private boolean inMultiWindow;
    private int maxLength;
    private int type;
    private String bookId;
    private String bookName;

    public ZyEditorView(Context context) {
        this(context, null);
    }

    public ZyEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        summaryView = new TextView(context);
        summaryView.setVisibility(GONE);
        addView(summaryView);
        editText = new ZyEditText(context);
        editText.setGravity(Gravity.TOP);
        editText.setMinLines(3);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout bar = new LinearLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button close = new Button(context);
        close.setId(R.id.editor_close);
        close.setText(R.string.dialog_idea_content_close);
        close.setOnClickListener(v -> {
            if (uiListener != null) {
                uiListener.hide();
            }
        });
        bar.addView(close);
        permissionView = new TextView(context);
        permissionView.setId(R.id.editor_permission);
        permissionView.setGravity(Gravity.CENTER_VERTICAL);
        permissionView.setOnClickListener(v -> setIdeaPermissionStatus(!onlyForSelf));
        bar.addView(permissionView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        Button submit = new Button(context);
        submit.setId(R.id.editor_submit);
        submit.setText(R.string.editor_submit);
        submit.setOnClickListener(v -> submit());
        bar.addView(submit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount();
            }
        });
        setIdeaPermissionStatus(false);
    }

    /** The editor of the given type, its text at most maxLength characters; submit goes to the listener. */
    public void initHalfControlBar(int type, int maxLength, ZyEditorHelper.IInteractListener listener) {
        this.type = type;
        this.maxLength = maxLength;
        interactListener = listener;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        showCount();
    }

    private void showCount() {
        countView.setText(maxLength > 0 ? editText.length() + "/" + maxLength : "");
    }

    private void submit() {
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", bookId);
        map.put("bname", bookName);
        map.put("type", String.valueOf(type));
        BEvent.event("editor_submit", map);
        if (interactListener != null) {
            interactListener.submit(this, editText.getTextFormated());
        }
    }

    /** The text the note is about; none hides it. */
    public void setContentSummary(String summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    /** The text to edit (in its stored form) and the hint shown while it is empty. */
    public void setEditTextHintAndText(String text, String hint) {
        editText.setHint(hint);
        editText.setText(TextUtils.isEmpty(text) ? "" : ZyEditorHelper.fromHtml(text).toString().trim());
        editText.setSelection(editText.length());
    }

    public ZyEditText getViewEditText() {
        return editText;
    }

    public void setUIListener(ZyEditorHelper.IUIListener listener) {
        uiListener = listener;
    }

    /** The book the text is written in, told with the submit event. */
    public void initBEvent(String bookId, String bookName, int type) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.type = type;
    }

    /** True: the note is kept for the user alone; false: shown to all readers. */
    public void setIdeaPermissionStatus(boolean onlyForSelf) {
        this.onlyForSelf = onlyForSelf;
        permissionView.setText(onlyForSelf ? R.string.booklist_detail_for_self : R.string.booklist_detail_for_all);
    }

    /** A disabled choice (a book of the device alone) cannot be made public. */
    public void setIdeaPermissionStatusEnable(boolean enable) {
        permissionEnabled = enable;
        permissionView.setEnabled(enable);
    }

    public boolean getIdeaPermissionStatus() {
        return onlyForSelf || !permissionEnabled;
    }

    /** The editor has no super-submit control, so there is nothing to show or hide. */
    public void checkAndSetSuperStatus(int visibility) {
    }

    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void onResume() {
        editText.requestFocus();
    }

    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        this.inMultiWindow = inMultiWindow;
    }

    public boolean isInMultiWindowMode() {
        return inMultiWindow;
    }

    /** The editor keeps no layout listener. */
    public void removeLayoutListener() {
    }
}
