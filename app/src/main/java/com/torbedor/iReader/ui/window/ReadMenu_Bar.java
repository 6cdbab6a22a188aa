/*
 * Builds the reading menu from state gathered before build. The flags, brightness, menus, progress
 * range and padding set by the setters are read when buildTopBar and buildBottomBar create the
 * views. Afterwards, only setNightCheck, updateAddShelfStatus, setBarPadding,
 * initWindowReadProgress and refreshChapUI change views that already exist; the other setters only
 * store a value that the next build reads. Listener fields are read when an event happens, except
 * the red-point listener, which build uses. The progress bar runs from zero, so values are stored
 * in book units and shifted by mMinValue when moved to or from the bar.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.core.valviVio.task.progress.EpubProgressInfo;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.listener.ScrollListener;

import java.util.ArrayList;

/**
 * The reading menu (window 900000000). The top bar: back (type 1), add to shelf (18), listen (9),
 * a store book's forum (8) and chapter comment (40), and more (4), told to the ListenerMenuBar.
 * The bottom bar: the previous/next chapter buttons and the reset button (tags Pre, Next, Reset),
 * the progress bar over the book (percent in ten-thousandths, or the pages of the chapter), the
 * brightness panel (the menu item 3) and the menu items, told to the IWindowMenu.
 */
public class ReadMenu_Bar extends WindowMenu_Bar {

    /** Menu opened and closed, with the window's id. */
    public interface MenuOpenCloseListener {
        void menuOpen(int parentOption);

        void menuClose(int bar);
    }

    /**
     * The menu item with this id shows or hides the brightness panel here and is still passed on
     * to the IWindowMenu.
     */
    public static final int MENU_BRIGHTNESS = 3;
    /**
     * In percent mode the fraction 0..1 from the layout core is scaled by this, so 0.4567 becomes
     * 4567.
     */
    public static final int PERCENT_MAX = 10000;

    /**
     * The progress range and position, in book units; the seek bar holds mCurProgress - mMinValue
     * out of mMaxValue - mMinValue.
     */
    public int mMaxValue;
    public int mMinValue;
    public int mCurProgress;

    private final int bookId;
    private final boolean canWriteIdea;
    private LinearLayout topBar;
    private View addShelfButton;
    private TextView resetButton;
    private TextView downloadText;
    private SeekBar progressBar;
    private LinearLayout brightPanel;
    private SeekBar brightBar;
    private CheckBox sysBrightBox;
    private CheckBox nightBox;
    /**
     * Kept so that a padding set before build, or reapplied by adjustPadding, reaches the top bar
     * once it exists.
     */
    private int topPadding;
    /**
     * The shelf button shows only while addBkVisible is true and hasAddBk is false.
     */
    private boolean addBkVisible = true;
    private boolean hasAddBk;
    private boolean showListen;
    private boolean nightCheck;
    private boolean showMoreHint;
    private boolean showMore;
    private int brightValue;
    private boolean autoBright;
    /**
     * Starts empty so that build can loop over it even when setMenus was never called.
     */
    private ArrayList<MenuItem> menus = new ArrayList<>();

    private ListenerMenuBar listenerMenuBar;
    private IWindowMenu windowMenu;
    private ListenerBright listenerBright;
    private Listener_Flying flyListener;
    private MenuOpenCloseListener menuOpenCloseListener;
    /**
     * Read while the top bar is built, so it must be set before build for the red dots to exist.
     */
    private WindowMenu_Bar.IRedPointListener redPointListener;
    private ScrollListener changeSeekListener;
    private ListenerSeekBtnClick seekBtnClickListener;
    private View.OnClickListener preNextClickListener;

    public ReadMenu_Bar(Context context, int bookId, boolean canWriteIdea, boolean unused) {
        super(context);
        this.bookId = bookId;
        this.canWriteIdea = canWriteIdea;
    }

    @Override
    public void build(int id) {
        // The top bar is added straight to this window, aligned to the top, while the bottom
        // panels go into the inherited mButtomLayout.
        super.build(id);
        buildTopBar(id);
        buildBottomBar();
    }

    private void buildTopBar(final int id) {
        topBar = new LinearLayout(getContext());
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        // Being clickable, the bar takes taps on its blank space, so they never reach the window's
        // touch handler.
        topBar.setBackgroundColor(PANEL_COLOR);
        topBar.setClickable(true);
        // topPadding is the value last given to setBarPadding, for example the status-bar height
        // when the page is immersive.
        topBar.setPadding(dp(8), topPadding, dp(8), 0);
        addTopButton("\u8fd4\u56de", 1, id);
        TextView space = new TextView(getContext());
        // A spacer with weight 1 takes the free width, keeping the first button at the left and
        // pushing the rest to the right end.
        topBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        addShelfButton = addTopButton("\u52a0\u5165\u4e66\u67b6", 18, id);
        // Uses the flags as they are at build time; updateAddShelfStatus recomputes this later.
        addShelfButton.setVisibility(addBkVisible && !hasAddBk ? VISIBLE : GONE);
        addTopButton("\u542c\u4e66", 9, id).setVisibility(showListen ? VISIBLE : GONE);
        // a store book's forum (8) and, where the page takes ideas, a comment on its chapter (40)
        addTopButton("\u4e66\u53cb\u5708", 8, id).setVisibility(bookId > 0 ? VISIBLE : GONE);
        addTopButton("\u5199\u7ae0\u8bc4", 40, id).setVisibility(bookId > 0 && canWriteIdea ? VISIBLE : GONE);
        addTopButton("\u66f4\u591a", 4, id);
        // The top bar spans the window's width and sits at its top.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_TOP);
        addView(topBar, lp);
    }

    /** An entry of the top bar: the button, with its red dot (hidden until the listener shows it) at its corner. */
    private View addTopButton(String text, final int type, final int id) {
        // A click reports the window id and the button type, with zero for the last two arguments
        // of onMenuBar.
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(TEXT_COLOR);
        button.setPadding(dp(10), dp(12), dp(10), dp(12));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerMenuBar != null) {
                    listenerMenuBar.onMenuBar(id, type, 0, 0);
                }
            }
        });
        // The button sits in a FrameLayout so the dot can overlay its top-end corner; callers set
        // visibility on this entry, which hides the button and its dot together.
        FrameLayout entry = new FrameLayout(getContext());
        entry.addView(button);
        topBar.addView(entry);
        // The dot starts hidden and is handed to the listener with the button type, leaving it to
        // the listener to decide when it shows.
        if (redPointListener != null) {
            View redPoint = new View(getContext());
            redPoint.setBackgroundColor(Color.RED);
            redPoint.setVisibility(GONE);
            entry.addView(redPoint, new FrameLayout.LayoutParams(dp(6), dp(6), Gravity.TOP | Gravity.END));
            redPointListener.onViewShow(type, redPoint);
        }
        return entry;
    }

    private void buildBottomBar() {
        brightPanel = new LinearLayout(getContext());
        brightPanel.setOrientation(LinearLayout.VERTICAL);
        // Hidden until the MENU_BRIGHTNESS item toggles it.
        brightPanel.setVisibility(GONE);
        mButtomLayout.addView(brightPanel);
        LinearLayout brightRow = new LinearLayout(getContext());
        brightRow.setGravity(Gravity.CENTER_VERTICAL);
        brightPanel.addView(brightRow);
        TextView label = new TextView(getContext());
        label.setText("\u4eae\u5ea6");
        label.setTextColor(TEXT_COLOR);
        brightRow.addView(label);
        brightBar = new SeekBar(getContext());
        // The range 0..100 matches the brightness values ListenerBright takes.
        brightBar.setMax(100);
        brightBar.setProgress(brightValue);
        brightRow.addView(brightBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        brightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips changes made in code; a drag reports the brightness and clears
                // the system box, and since that box is not pressed, its listener stays quiet.
                if (fromUser && listenerBright != null) {
                    listenerBright.onChangeBright(progress);
                    sysBrightBox.setChecked(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the final value goes out once more through onSeekBright.
                if (listenerBright != null) {
                    listenerBright.onSeekBright(seekBar.getProgress());
                }
            }
        });
        LinearLayout switchRow = new LinearLayout(getContext());
        brightPanel.addView(switchRow);
        sysBrightBox = addCheck(switchRow, "\u7cfb\u7edf\u4eae\u5ea6", autoBright);
        sysBrightBox.setOnCheckedChangeListener((b, on) -> {
            // isPressed lets only the user's own taps through, so setChecked from code (here,
            // setNightCheck or refreshWhenNightChanged) does not echo back to the listener.
            if (listenerBright != null && b.isPressed()) {
                listenerBright.onSwitchSys(on);
            }
        });
        nightBox = addCheck(switchRow, "\u591c\u95f4", nightCheck);
        nightBox.setOnCheckedChangeListener((b, on) -> {
            if (listenerBright != null && b.isPressed()) {
                listenerBright.onSwitchNight(on);
            }
        });

        LinearLayout progressRow = addRow();
        // The tag given here is what preNext reads to tell Reset apart from Pre and Next.
        addButton(progressRow, "\u4e0a\u4e00\u7ae0", "Pre", preNext()).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar = new SeekBar(getContext());
        // The floor of 1 keeps the bar usable when the range is empty, for example min 0 and max 0
        // in a one-page chapter.
        progressBar.setMax(Math.max(mMaxValue - mMinValue, 1));
        progressBar.setProgress(mCurProgress - mMinValue);
        progressRow.addView(progressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        progressBar.setOnSeekBarChangeListener(onSeekStop(seekBar -> {
            // Converts the bar position back to book units: position 7 with min 1 gives 8, which
            // is stored and passed on, and the reset button then appears so the reader can go
            // back.
            mCurProgress = seekBar.getProgress() + mMinValue;
            if (changeSeekListener != null) {
                changeSeekListener.onScroll(seekBar, mCurProgress);
            }
            setResetButtonStatus(true);
        }));
        addButton(progressRow, "\u4e0b\u4e00\u7ae0", "Next", preNext()).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        resetButton = addButton(progressRow, "\u8fd8\u539f", "Reset", preNext());
        resetButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Stays hidden until a jump by the bar or by Pre/Next.
        resetButton.setVisibility(GONE);

        final LinearLayout menuRow = addRow();
        // The items come from setMenus before build; each button is tagged with the item's id.
        for (final MenuItem item : menus) {
            addButton(menuRow, item.mName, item.mId, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.mId == MENU_BRIGHTNESS) {
                        brightPanel.setVisibility(brightPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
                    }
                    if (windowMenu != null) {
                        windowMenu.onClickItem(item, v);
                    }
                }
            });
        }
    }

    private CheckBox addCheck(LinearLayout row, String text, boolean checked) {
        CheckBox box = new CheckBox(getContext());
        box.setText(text);
        box.setTextColor(TEXT_COLOR);
        box.setChecked(checked);
        row.addView(box);
        return box;
    }

    /**
     * Shared by Pre, Next and Reset. The outer listener is told first; then Reset hides the reset
     * button, while Pre and Next show it.
     */
    private OnClickListener preNext() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preNextClickListener != null) {
                    preNextClickListener.onClick(v);
                }
                if ("Reset".equals(v.getTag())) {
                    setResetButtonStatus(false);
                } else {
                    setResetButtonStatus(true);
                }
            }
        };
    }

    @Override
    public View getTopView() {
        // Returning the bar here lets AbsWindow count taps on it as inside the window, so they do
        // not close the menu.
        return topBar;
    }

    @Override
    public void onEnterAnimation() {
        if (menuOpenCloseListener != null) {
            menuOpenCloseListener.menuOpen(getId());
        }
    }

    @Override
    public void onCloseAnimation() {
        if (menuOpenCloseListener != null) {
            menuOpenCloseListener.menuClose(getId());
        }
    }

    /**
     * Tells the listener before the control dismisses the window, so this path reports the close
     * as well.
     */
    @Override
    public void closeWithoutAnimation() {
        if (menuOpenCloseListener != null) {
            menuOpenCloseListener.menuClose(getId());
        }
        super.closeWithoutAnimation();
    }

    /** The progress bar over the book: pages of the chapter when byPage, else percent of the book. */
    public void initWindowReadProgress(LayoutCore core, boolean byPage, int min, int step) {
        mMinValue = min;
        if (byPage) {
            mMaxValue = Math.max(min, core.getChapterPageCount() - 1);
            mCurProgress = core.getPageIndexCur();
        } else {
            mMaxValue = PERCENT_MAX;
            mCurProgress = Math.round(core.getPositionPercent() * PERCENT_MAX);
        }
        if (progressBar != null) {
            progressBar.setMax(Math.max(mMaxValue - mMinValue, 1));
            progressBar.setProgress(mCurProgress - mMinValue);
        }
    }

    /**
     * Stores the values only; refreshChapUI moves them onto the bar.
     */
    public void setProgress(int max, int min, int cur) {
        mMaxValue = max;
        mMinValue = min;
        mCurProgress = cur;
    }

    /**
     * Read only when the bottom bar is built, so it has effect only before build.
     */
    public void initBright(int value, boolean auto) {
        brightValue = value;
        autoBright = auto;
    }

    /**
     * Also stored, so that refreshWhenNightChanged can restore the box later; the change is not
     * reported to the listener.
     */
    public void setNightCheck(boolean night) {
        nightCheck = night;
        if (nightBox != null) {
            nightBox.setChecked(night);
        }
    }

    public void refreshWhenNightChanged() {
        if (nightBox != null) {
            nightBox.setChecked(nightCheck);
        }
    }

    /**
     * Keeps the side padding and sets the bottom padding to 0.
     */
    public void setBarPadding(int padding) {
        topPadding = padding;
        if (topBar != null) {
            topBar.setPadding(topBar.getPaddingLeft(), padding, topBar.getPaddingRight(), 0);
        }
    }

    public void adjustPadding() {
        setBarPadding(topPadding);
    }

    public void setResetButtonStatus(boolean show) {
        if (resetButton != null) {
            resetButton.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setAddBkVisible(boolean visible) {
        addBkVisible = visible;
    }

    /**
     * Changes no view; it is read at the next build, unlike updateAddShelfStatus.
     */
    public void setHasAddBkStatus(boolean added) {
        hasAddBk = added;
    }

    public void updateAddShelfStatus(boolean added) {
        hasAddBk = added;
        if (addShelfButton != null) {
            addShelfButton.setVisibility(addBkVisible && !added ? VISIBLE : GONE);
        }
    }

    public void setIsShowListen(boolean show) {
        showListen = show;
    }

    /**
     * A null list is replaced by an empty one, so build shows no menu items.
     */
    public void setMenus(ArrayList<MenuItem> menus) {
        this.menus = menus == null ? new ArrayList<MenuItem>() : menus;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public boolean isShowMoreHint() {
        return showMoreHint;
    }

    /**
     * Both flags always change together.
     */
    public void showMoreHint(boolean show) {
        showMoreHint = show;
        showMore = show;
    }

    /** The chapter changed under the menu: the bar follows the page. */
    public void refreshChapUI() {
        if (progressBar != null) {
            progressBar.setMax(Math.max(mMaxValue - mMinValue, 1));
            progressBar.setProgress(mCurProgress - mMinValue);
        }
    }

    /** The pages of the book have been laid out again: the bar follows them. */
    public void onChangeDivideStatus(int status) {
        refreshChapUI();
    }

    /** The chapters being downloaded: the menu shows how far it has come, until all have ended. */
    public void invalidateChapDownloadProgress(EpubProgressInfo info, boolean done) {
        // Does nothing before build or without info.
        if (topBar == null || info == null) {
            return;
        }
        // Created on first use and inserted at index 1, right after the back button and before the
        // spacer.
        if (downloadText == null) {
            downloadText = new TextView(getContext());
            downloadText.setTextColor(TEXT_COLOR);
            topBar.addView(downloadText, 1);
        }
        // Shows, for example, "37%" while the download runs, and clears the text once it is done
        // or at 100 or more.
        downloadText.setText(done || info.getPercent() >= 100 ? "" : info.getPercent() + "%");
    }

    public void updateEyeStatus() {
    }

    /**
     * The listeners below are read when an event happens, so they may be set after build.
     */
    public void setListenerMenuBar(ListenerMenuBar listener) {
        listenerMenuBar = listener;
    }

    public void setIWindowMenu(IWindowMenu listener) {
        windowMenu = listener;
    }

    public void setListenerBright(ListenerBright listener) {
        listenerBright = listener;
    }

    public void setFlyListener(Listener_Flying listener) {
        flyListener = listener;
    }

    public void setMenuOpenCloseListener(MenuOpenCloseListener listener) {
        menuOpenCloseListener = listener;
    }

    public void setIRedPointListener(WindowMenu_Bar.IRedPointListener listener) {
        redPointListener = listener;
    }

    public void setListenerChangeSeek(ScrollListener listener) {
        changeSeekListener = listener;
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick listener) {
        seekBtnClickListener = listener;
    }

    public void setPreNextClickListener(View.OnClickListener listener) {
        preNextClickListener = listener;
    }

    // ---- entries this menu does not show ----

    public void setHasTask(boolean hasTask) {
    }

    public void setHasNeedDownChap(boolean hasNeedDownChap) {
    }

    public void setIsShowFloatWindow(boolean show) {
    }

    public void setHasVipOrAssets(boolean has) {
    }

    public void setShowWriteChapterComment(boolean show) {
    }

    public void VISIBLEPackOrder() {
    }

    public void setCacheGone() {
    }
}
