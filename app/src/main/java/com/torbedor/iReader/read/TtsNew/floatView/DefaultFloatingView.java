package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

/** The listening bubble: the name of the book being read aloud (or paused); a tap opens the player. */
public class DefaultFloatingView extends FloatingLayout {
    private final TextView nameView;

    public DefaultFloatingView(@NonNull Context context) {
        super(context);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(Color.WHITE);
        nameView.setBackgroundColor(0xCC333333);
        nameView.setMaxLines(2);
        // a tap goes back to the player
        nameView.setOnClickListener(v -> getContext().startActivity(
                new Intent(getContext(), ClubPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        contentView = nameView;
        addView(nameView, new LayoutParams(DEFAULT_WIDTH, LayoutParams.WRAP_CONTENT));
        // its place on the screen, set at creation (createLayoutParams: "初始化时调用方法")
        setLayoutParams(createLayoutParams());
    }

    @Override
    public void updateBook(FloatBookInfo bookInfo) {
        nameView.setText(bookInfo == null || bookInfo.bookName == null ? "" : bookInfo.bookName);
    }
}
