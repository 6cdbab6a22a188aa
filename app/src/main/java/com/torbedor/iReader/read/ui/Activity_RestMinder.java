/*
 * Builds the rest-reminder screen in code, with no layout file: a dark, centred column holding a
 * message and a "继续阅读" ("continue reading") button. The message names the book from the "bname"
 * extra and the rest minutes from the reading config. The button finishes this activity and
 * nothing else.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * The rest reminder of the reading settings: after the set minutes of reading the reader is asked
 * to rest (extras "bname": the book, "bid": its id); "continue reading" goes back to the book.
 */
public class Activity_RestMinder extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xFF2B2B2B);
        // The 32dp padding, converted to pixels, also serves as the button's top margin below.
        int pad = Util.dipToPixel2(32);
        root.setPadding(pad, pad, pad, pad);
        TextView tip = new TextView(this);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tip.setGravity(Gravity.CENTER);
        // With no "bname" extra, or an empty one, the book line is left out and only the minutes
        // sentence shows.
        String bookName = getIntent().getStringExtra("bname");
        // Read once, at creation: with 30 the text reads "您已连续阅读30分钟，休息一下眼睛吧".
        long minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        tip.setText((TextUtils.isEmpty(bookName) ? "" : "《" + bookName + "》\n")
                + "您已连续阅读" + minutes + "分钟，休息一下眼睛吧");
        root.addView(tip);
        Button back = new Button(this);
        back.setText("继续阅读");
        back.setOnClickListener(v -> finish());
        // -2 is LayoutParams.WRAP_CONTENT, used for both width and height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.topMargin = pad;
        root.addView(back, params);
        setContentView(root);
    }
}
