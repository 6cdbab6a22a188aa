/*
 * Draws one shelf-grid cell entirely on its canvas, in one of three modes set by setBook,
 * setFolder or setAddTile. The cell sizes are static and are set by initSize from the measured
 * column width, so every cell shares them. onMeasure then derives the cover rectangle, and
 * initDrawableBound places the title, add and progress drawables inside it. onDraw paints the
 * cover (a bitmap or a block coloured from the name), the ellipsized name, the progress text, the
 * price-drop tag and, in edit mode, the selection badge. A cell has nothing to draw until it has
 * been measured once; subclasses can move the cover through the protected getters.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of the shelf grid: a book's cover (its cover file, or a coloured cover with the name),
 * its name and reading progress under it; a folder's first four covers under its name; the tile
 * that adds a local book. In edit mode a mark shows whether the cell is chosen. The sizes are
 * shared by every cell of the shelf (a cover is 3:4 within the column width).
 */
public class BookImageView extends ImageView {

    /**
     * Mode values returned by getMode; onDraw branches on them.
     */
    public static final int MODE_BOOK = 0;
    public static final int MODE_FOLDER = 1;
    public static final int MODE_ADD = 2;

    /** The height under the cover: name and progress. */
    public static final int BOOK_BOTTOM_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 44);
    /**
     * Pixel gaps fixed at class load from the application context. mBookPaddingBGTop also serves
     * as the width of the merge-target highlight around the cover.
     */
    public static int mBookPaddingBGTop = Util.dipToPixel2(APP.getAppContext(), 6);
    public static int mBookPaddingBGBottom = Util.dipToPixel2(APP.getAppContext(), 4);
    /** The gap around the small covers inside a folder. */
    public static int mInnerBookPaddingTop = Util.dipToPixel2(APP.getAppContext(), 5);
    /**
     * These stay -1 until initSize runs; code that reads them guards with Math.max.
     */
    public static int mImageViewWidth = -1;
    public static int mImageViewHeight = -1;
    public static int mSingleBookHeight = -1;
    public static int mInnerBookHeight = -1;

    /** 1 for a short drama: its label keeps only the first word. */
    public int dramaType;

    private int mMode = MODE_BOOK;
    private BookShelfItem mBook;
    private String mFolderName;
    /**
     * Runs in step with mCovers, which holds the covers of the first four of these books, or a
     * single entry for a book; an entry is null when no cover file exists.
     */
    private final List<BookShelfItem> mFolderBooks = new ArrayList<>();
    private final ArrayList<Bitmap> mCovers = new ArrayList<>();
    private boolean mEditMode;
    private boolean mChecked;
    /**
     * True while a dragged book hovers over this cell.
     */
    private boolean mMergeTarget;

    private WrappedTextDrawable mChapDrawable;
    private String mChapLabel;
    private WrappedTextDrawable mCoverTitle;
    private AddLocalBookDrawable mAddDrawable;
    private DownloadBadgeDrawable mBadge;
    private final Paint mCoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mNamePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mCoverRect = new Rect();
    private final Rect mSingleBookBounds = new Rect();

    public BookImageView(Context context) {
        super(context);
        init();
    }

    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mNamePaint.setColor(getResources().getColor(R.color.color_text));
        mNamePaint.setTextSize(Util.sp2px(getContext(), 13));
    }

    /**
     * Sets the shared sizes from the width of one column.
     */
    public static void initSize(int columnWidth) {
        // A zero width comes from measure passes with no size; skipping it, and an unchanged
        // width, leaves the shared sizes as they were.
        if (columnWidth <= 0 || columnWidth == mImageViewWidth) {
            return;
        }
        mImageViewWidth = columnWidth;
        int coverWidth = columnWidth - ViewConstKt.BOOK_PADDING_BG_LEFT - ViewConstKt.BOOK_PADDING_BG_RIGHT;
        // Covers are 3:4. Example: a coverWidth of 240 gives a height of 320; with a 10 px folder
        // gap, each of the two small-cover rows is (320 - 30) / 2 = 145 px high.
        mSingleBookHeight = coverWidth * 4 / 3;
        mInnerBookHeight = (mSingleBookHeight - 3 * mInnerBookPaddingTop) / 2;
        // The full cell height: top gap, cover, bottom gap, then the text band under the cover.
        mImageViewHeight = mBookPaddingBGTop + mSingleBookHeight + mBookPaddingBGBottom + BOOK_BOTTOM_HEIGHT;
    }

    protected boolean isFolderView() {
        return false;
    }

    protected float getImagePaddingTop() {
        return 0;
    }

    /** Where the cover is drawn within the cell. */
    protected Rect getSingleBookBounds() {
        return mSingleBookBounds;
    }

    protected int getImageViewHeight() {
        return mImageViewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        initSize(width);
        // A subclass that returns a top padding pushes the whole cover down by it.
        int top = (int) getImagePaddingTop() + mBookPaddingBGTop;
        mSingleBookBounds.set(ViewConstKt.BOOK_PADDING_BG_LEFT, top, width - ViewConstKt.BOOK_PADDING_BG_RIGHT, top + mSingleBookHeight);
        initDrawableBound();
        // If initSize has never set a height it is still -1, and the max turns that into a
        // zero-height cell rather than a negative size.
        setMeasuredDimension(width, Math.max(getImageViewHeight(), 0));
    }

    /** Places the drawables inside the cover's bounds. */
    protected void initDrawableBound() {
        Rect bounds = getSingleBookBounds();
        if (bounds == null) {
            return;
        }
        // The height comes from the shared cover height, not from the bounds, so a subclass's
        // bounds decide only left, top and right.
        mCoverRect.set(bounds.left, bounds.top, bounds.right, bounds.top + Math.max(mSingleBookHeight, 0));
        if (mCoverTitle != null) {
            mCoverTitle.setBounds(mCoverRect);
            // The title follows the current book, so a recycled cell bound to another book redraws
            // with the new name.
            mCoverTitle.setText(mBook == null ? "" : mBook.mBookName);
        }
        if (mAddDrawable != null) {
            mAddDrawable.setBounds(mCoverRect);
        }
        if (mChapDrawable != null) {
            // The progress line starts under the name: the cover bottom, the bottom gap, then 1.4
            // times the name text size as the name's line height. A 39 px text size adds 54 px.
            // The line is half the text band tall.
            int nameBottom = mCoverRect.bottom + mBookPaddingBGBottom + (int) (mNamePaint.getTextSize() * 1.4f);
            mChapDrawable.setBounds(mCoverRect.left, nameBottom, mCoverRect.right, nameBottom + BOOK_BOTTOM_HEIGHT / 2);
            mChapDrawable.setText(mChapLabel);
        }
    }

    public void setBook(BookShelfItem book) {
        mMode = MODE_BOOK;
        mBook = book;
        mFolderName = null;
        mFolderBooks.clear();
        mCovers.clear();
        // A missing cover file gives a null entry, which onDraw answers with a coloured block.
        mCovers.add(loadCover(book));
        // Created once per view and kept across rebinds; initDrawableBound then sizes it and sets
        // the name.
        if (mCoverTitle == null) {
            mCoverTitle = new WrappedTextDrawable();
            mCoverTitle.setTextSize(14);
            mCoverTitle.setTextColorRes(R.color.color_fffcfcfc);
            mCoverTitle.setMargins(Util.dipToPixel2(8), Util.dipToPixel2(10), Util.dipToPixel2(8), 0);
        }
        initDrawableBound();
        invalidate();
    }

    public void setFolder(String name, List<BookShelfItem> books) {
        mMode = MODE_FOLDER;
        mBook = null;
        mFolderName = name;
        mFolderBooks.clear();
        mFolderBooks.addAll(books);
        mCovers.clear();
        // At most four covers are loaded, matching the 2 by 2 grid that onDraw draws.
        for (int i = 0; i < books.size() && i < 4; i++) {
            mCovers.add(loadCover(books.get(i)));
        }
        // A folder shows no progress text.
        mChapDrawable = null;
        invalidate();
    }

    /** The tile that opens the local import. */
    public void setAddTile() {
        mMode = MODE_ADD;
        mBook = null;
        mFolderName = null;
        mChapDrawable = null;
        if (mAddDrawable == null) {
            mAddDrawable = new AddLocalBookDrawable();
            mAddDrawable.setTextMetrics(false, 0, 0);
        }
        initDrawableBound();
        invalidate();
    }

    public int getMode() {
        return mMode;
    }

    public BookShelfItem getBook() {
        return mBook;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public List<BookShelfItem> getFolderBooks() {
        return mFolderBooks;
    }

    /** The text under the name: how far the book is read. */
    public void setChapDrawable(WrappedTextDrawable drawable, String label) {
        mChapDrawable = drawable;
        // The drawable passed in is restyled to 11 sp in the secondary colour; it must not be
        // null, since it is used at once.
        mChapDrawable.setTextSize(11);
        mChapDrawable.setTextColorRes(R.color.color_text_secondary);
        mChapLabel = label;
        initDrawableBound();
        invalidate();
    }

    public String getChapLabel() {
        // A label left from an earlier bind counts only while a progress drawable is set;
        // setFolder and setAddTile drop the drawable.
        return mChapDrawable == null ? null : mChapLabel;
    }

    public void setEditMode(boolean editMode, boolean checked) {
        mEditMode = editMode;
        mChecked = checked;
        // The badge is built on the first entry into edit mode and kept afterwards.
        if (editMode && mBadge == null) {
            mBadge = new DownloadBadgeDrawable();
        }
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    /** Marks the cell as the one a dragged book would go into. */
    public void setMergeTarget(boolean target) {
        // Repeated calls with the same value during a drag cause no redraw.
        if (mMergeTarget != target) {
            mMergeTarget = target;
            invalidate();
        }
    }

    /**
     * Told when the chosen books were moved (into a folder, or out onto the shelf): says how many
     * and runs done.
     */
    public void onBooksMoved(int count, Runnable done) {
        // The string resource takes the count as its format argument.
        APP.showToast(String.format(APP.getString(R.string.bksh_moved_count), count));
        // done may be null.
        if (done != null) {
            done.run();
        }
    }

    private Bitmap loadCover(BookShelfItem book) {
        // Returns null for no book, no path, or a path whose file is gone; drawCover then falls
        // back to a coloured block.
        if (book == null || TextUtils.isEmpty(book.mCoverPath) || !FILE.isExist(book.mCoverPath)) {
            return null;
        }
        // Decoded at the shared cell width and cover height; the max keeps both at least 1 before
        // initSize has run.
        int width = Math.max(mImageViewWidth, 1);
        return VolleyLoader.getInstance().get(book.mCoverPath, width, Math.max(mSingleBookHeight, 1));
    }

    /** A cover colour of its own for each name, dark enough for light text. */
    static int coverColor(String name) {
        int hash = name == null ? 0 : name.hashCode();
        // Masking the hash to its low 16 bits makes it non-negative, so the hue falls in 0..359,
        // with fixed saturation and value. A hash of 1000 gives hue 1000 % 360 = 280; a null name
        // gives hue 0.
        float[] hsv = {(hash & 0xffff) % 360, 0.45f, 0.55f};
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect cover = mCoverRect;
        // The rect stays empty until a measure pass has placed the cover, so an unmeasured cell
        // draws nothing.
        if (cover.isEmpty()) {
            return;
        }
        if (mMergeTarget) {
            mCoverPaint.setColor(getResources().getColor(R.color.bookshelf_merge_target));
            // The highlight reaches mBookPaddingBGTop beyond the cover on every side.
            canvas.drawRect(cover.left - mBookPaddingBGTop, cover.top - mBookPaddingBGTop,
                    cover.right + mBookPaddingBGTop, cover.bottom + mBookPaddingBGTop, mCoverPaint);
        }
        String name;
        if (mMode == MODE_ADD) {
            mAddDrawable.draw(canvas);
            name = null;
        } else if (mMode == MODE_FOLDER) {
            mCoverPaint.setColor(getResources().getColor(R.color.bookshelf_folder_bg));
            canvas.drawRect(cover, mCoverPaint);
            // Folder covers sit in a 2 by 2 grid, with the gap outside and between them. i % 2
            // picks the column and i / 2 the row, so i = 3 lands bottom right.
            int gap = mInnerBookPaddingTop;
            int w = (cover.width() - 3 * gap) / 2;
            int h = (cover.height() - 3 * gap) / 2;
            for (int i = 0; i < mFolderBooks.size() && i < 4; i++) {
                int left = cover.left + gap + (i % 2) * (w + gap);
                int top = cover.top + gap + (i / 2) * (h + gap);
                // Small covers get no title drawable, only the name-coloured block when their
                // bitmap is missing.
                drawCover(canvas, new Rect(left, top, left + w, top + h), mCovers.get(i), mFolderBooks.get(i).mBookName, false);
            }
            name = mFolderName;
        } else {
            drawCover(canvas, cover, mCovers.isEmpty() ? null : mCovers.get(0), mBook == null ? "" : mBook.mBookName, true);
            name = mBook == null ? "" : mBook.mBookName;
        }
        if (name != null) {
            // The name is cut with an ellipsis to the cover width. ascent is negative, so
            // subtracting it puts the top of the text one bottom gap below the cover.
            CharSequence shown = TextUtils.ellipsize(name, mNamePaint, cover.width(), TextUtils.TruncateAt.END);
            canvas.drawText(shown, 0, shown.length(), cover.left,
                    cover.bottom + mBookPaddingBGBottom - mNamePaint.ascent(), mNamePaint);
        }
        // Progress is drawn only in book mode, even if a drawable is still set.
        if (mChapDrawable != null && mMode == MODE_BOOK) {
            mChapDrawable.draw(canvas);
        }
        if (mMode == MODE_BOOK && mBook != null && mBook.mIsShowRemindTag) {
            drawRemindTag(canvas, cover);
        }
        // The add tile never gets the badge. A checked cell shows ICON_ALLOW, all others
        // ICON_UNSELECTED.
        if (mEditMode && mBadge != null && mMode != MODE_ADD) {
            int size = DownloadBadgeDrawable.badgeWidth;
            // The badge is inset by gapOf from the cover's top and right edges.
            mBadge.setBounds(cover.right - size - gapOf(cover), cover.top + gapOf(cover),
                    cover.right - gapOf(cover), cover.top + gapOf(cover) + size);
            mBadge.drawIcon(canvas, mChecked ? DownloadBadgeDrawable.ICON_ALLOW : DownloadBadgeDrawable.ICON_UNSELECTED);
        }
    }

    /** The price-drop tag at the cover's top left. */
    private void drawRemindTag(Canvas canvas, Rect cover) {
        String tag = getResources().getString(R.string.bookshelf_price_drop_tag);
        // A new paint is made each time a tagged cell is drawn.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.color_fffcfcfc));
        paint.setTextSize(Util.sp2px(getContext(), 10));
        int pad = gapOf(cover);
        // The box is the text width plus a pad on each side, and the text height plus one pad. The
        // text's top sits half a pad below the box's top edge.
        float width = paint.measureText(tag) + 2 * pad;
        float height = paint.descent() - paint.ascent() + pad;
        mCoverPaint.setColor(getResources().getColor(R.color.color_E8544D));
        canvas.drawRect(cover.left, cover.top, cover.left + width, cover.top + height, mCoverPaint);
        canvas.drawText(tag, cover.left + pad, cover.top + pad / 2f - paint.ascent(), paint);
    }

    private static int gapOf(Rect cover) {
        // A twentieth of the cover width, and at least 2 px: a 240 px cover gives 12, a 30 px one
        // gives 2.
        return Math.max(cover.width() / 20, 2);
    }

    private void drawCover(Canvas canvas, Rect rect, Bitmap bitmap, String name, boolean withTitle) {
        // A recycled bitmap can't be drawn, so it takes the same coloured block as a missing one.
        // The null source rect scales the whole bitmap into rect.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, rect, mCoverPaint);
            return;
        }
        mCoverPaint.setColor(coverColor(name));
        canvas.drawRoundRect(new RectF(rect), 4, 4, mCoverPaint);
        // withTitle is true only for a single book's cover. mCoverTitle is bounded to mCoverRect,
        // which matches that cover but not a small folder cover.
        if (withTitle && mCoverTitle != null) {
            mCoverTitle.draw(canvas);
        }
    }
}
