package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The read-aloud page over the reading screen: the chapter read, play or pause, stop, and back to
 * the reading page at the place read (the page's result, TTSPlayerPresenter.EXTRA_POSITION).
 * instance is the page while it is open.
 */
public class TTSPlayerFragment extends BaseFragment {

    public static TTSPlayerFragment instance;

    private TextView mChapter;
    private Button mPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        int pad = Util.dipToPixel2(24);
        root.setPadding(pad, pad, pad, pad);
        mChapter = new TextView(inflater.getContext());
        mChapter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mChapter.setTextColor(0xFF222222);
        root.addView(mChapter);
        mPlay = new Button(inflater.getContext());
        mPlay.setOnClickListener(v -> {
            TtsPlayerHelper.togglePlay();
            refresh();
        });
        root.addView(mPlay);
        Button stop = new Button(inflater.getContext());
        stop.setText("退出朗读");
        stop.setOnClickListener(v -> {
            stopPlayback();
            finish();
        });
        root.addView(stop);
        Button back = new Button(inflater.getContext());
        back.setText("回到阅读位置");
        back.setOnClickListener(v -> backToReading());
        root.addView(back);
        refresh();
        return root;
    }

    private void refresh() {
        TTSSaveBean bean = TtsPlayerHelper.getSaveBean();
        mChapter.setText(bean == null || bean.mChapterName == null ? "" : bean.mChapterName);
        mPlay.setText(TtsPlayerHelper.isTtsPlaying() ? "暂停" : "播放");
    }

    private void backToReading() {
        String position = TtsPlayerHelper.getPlayingPosition();
        if (!TextUtils.isEmpty(position)) {
            setResult(0, new Intent().putExtra(TTSPlayerPresenter.EXTRA_POSITION, position));
        }
        finish();
    }

    /** The voice stops (the book is left). */
    public void stopPlayback() {
        TtsPlayerHelper.stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
