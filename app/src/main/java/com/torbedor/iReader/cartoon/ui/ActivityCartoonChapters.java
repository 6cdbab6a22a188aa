/*
 * Lists a comic's chapters from the intent extras, marks the one being read and opens a tapped
 * chapter before closing. onCreate binds the auto-order switch to CartoonFeeManager for the parsed
 * book id and starts a PaintListUpdater that reports back to this activity. onPaintListStatus
 * forwards usable results to show on the UI thread. show refills mPaints, which the click listener
 * also reads, so each row position maps to its chapter.
 */
package com.torbedor.iReader.cartoon.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cartoon.PaintListCallback;
import com.torbedor.iReader.cartoon.PaintListUpdater;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.core.fee.CartoonFeeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A comic's chapters (CartoonTool.openChapters): the saved chapter list, brought up to date from
 * the backend; a tap opens the chapter in the reader. The switch buys the next chapters
 * automatically (the book's auto-order, CartoonFeeManager).
 */
public class ActivityCartoonChapters extends ActivityBase implements PaintListCallback {
    private String mCartoonId;
    private int mReadingChapterId;
    private ListView mList;
    private final List<CartoonPaint> mPaints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_chapters);
        mCartoonId = getIntent().getStringExtra("cartoonId");
        mReadingChapterId = getIntent().getIntExtra("readingChapterId", 0);
        ((TextView) findViewById(R.id.cartoon_chapters_title)).setText(getIntent().getStringExtra(CartoonTool.KEY_BOOK_NAME));
        // parseInt throws NumberFormatException when the "cartoonId" extra is missing or not
        // numeric; this int keys both the auto-order setting and the chapter opened.
        final int bookId = Integer.parseInt(mCartoonId);
        CheckBox autoOrder = findViewById(R.id.cartoon_chapters_auto_order);
        autoOrder.setChecked(CartoonFeeManager.isAutoOrder(bookId));
        autoOrder.setOnCheckedChangeListener((button, checked) -> CartoonFeeManager.updateAutoOrder(bookId, checked));
        mList = findViewById(R.id.cartoon_chapters_list);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes mPaints directly, which holds because show builds the adapter
            // rows in mPaints order.
            CartoonTool.openCartoonDefault(bookId, mPaints.get(position).mPaintId, 1);
            finish();
        });
        PaintListUpdater updater = new PaintListUpdater(new PaintListUpdater.PaintListRequest(true, true, mCartoonId));
        updater.setListener(this);
        updater.start();
    }

    @Override
    public void onPaintListStatus(int status, final ParserPaints book, String msg) {
        // A null book and any status other than local-loaded or updated are ignored, so the last
        // list shown stays; an updated list replaces a local one.
        if (book == null || (status != STATUS_LOCAL_LOADED && status != STATUS_UPDATED)) {
            return;
        }
        // runOnUiThread keeps the view work in show on the main thread, whichever thread the
        // updater calls back on.
        runOnUiThread(() -> show(book));
    }

    private void show(ParserPaints book) {
        mPaints.clear();
        mPaints.addAll(book.getPaints());
        List<String> rows = new ArrayList<>();
        for (CartoonPaint paint : mPaints) {
            String row = paint.mPaintName + "  " + APP.getString(paint.isFree ? R.string.cartoon_free : R.string.cartoon_paid);
            // With the default readingChapterId of 0, no row is marked unless a chapter's id is 0.
            rows.add(paint.mPaintId == mReadingChapterId ? "▶ " + row : row);
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
