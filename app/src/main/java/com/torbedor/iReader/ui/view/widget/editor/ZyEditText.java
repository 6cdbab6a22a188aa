package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/** The editor's text field; its text is kept in the form ZyEditorHelper.fromHtml shows again. */
public class ZyEditText extends EditText {

    public ZyEditText(Context context) {
        super(context);
    }

    public ZyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text with markup characters escaped and line breaks as <br>. */
    public String getTextFormated() {
        return TextUtils.htmlEncode(getText().toString()).replace("\n", "<br>");
    }
}
