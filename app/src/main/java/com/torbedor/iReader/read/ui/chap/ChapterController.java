/*
 * Builds the catalogue panel inside an AbsWindow and keeps its list in step with the book. init
 * stores the window control, book and layout core and shows the window, whose build calls
 * buildPanel; buildPanel creates the tab row and the ListView. refresh fills the list from the
 * adapter of the tab named in WindowUIChapList.gTabIndex. Deletions, finished downloads and
 * paid-state changes all end in refresh, while close saves the scroll place of the bookmark and
 * notes tabs into WindowUIChapList's statics and drops the ListView. The three adapters live as
 * long as the controller and take their text colour from setBackground.
 */
package com.torbedor.iReader.read.ui.chap;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.core.valviVio.task.progress.EpubProgressInfo;
import com.torbedor.iReader.core.valviVio.task.progress.EpubProgressListener;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowUIChapList;

/**
 * The catalogue panel of the reading screen: a window with the book's chapters, bookmarks and
 * notes, one tab each (the tab and list place are kept in WindowUIChapList). A tap on a row goes to
 * the ChapCallback; a long press asks it to delete the row.
 */
public class ChapterController {
    /** The window's id under the reading screen's WindowControl. */
    public static final int WINDOW_ID = 900000001;
    /**
     * Colour of the highlighted chapter row and of the selected tab.
     */
    static final int CURRENT_COLOR = 0xFFE8554D;

    private final FragmentActivity activity;
    private final boolean showNotes;
    private final boolean inShelf;
    private final ChapItemType chapAdapter = new ChapItemType();
    private final BookmarkItemType markAdapter = new BookmarkItemType();
    private final NotesAdapter notesAdapter = new NotesAdapter();

    private WindowControl control;
    private AbsBook book;
    private LayoutCore layoutCore;
    private IdeaManager ideaManager;
    private ChapCallback chapCallback;
    private ListenerWindowStatus windowStatusListener;
    /**
     * Null before the panel is built and after close; show does nothing while it is null.
     */
    private ListView listView;
    private AbsWindow window;
    /**
     * Read by buildPanel, so a new colour reaches the panel background the next time the panel is
     * built.
     */
    private int bgColor = Color.WHITE;
    private boolean chapListResult;
    /**
     * Stored here and folded into chapListResult by close.
     */
    private boolean readEnd;

    public ChapterController(FragmentActivity activity, boolean showNotes, boolean inShelf) {
        this.activity = activity;
        this.showNotes = showNotes;
        this.inShelf = inShelf;
    }

    public void setIdeaManager(IdeaManager ideaManager) {
        this.ideaManager = ideaManager;
    }

    public void setChapCallback(ChapCallback callback) {
        chapCallback = callback;
    }

    public void setWindowStatusListener(ListenerWindowStatus listener) {
        windowStatusListener = listener;
    }

    /** Whether the catalogue was read through to the end (kept between openings). */
    public boolean getChapListResult() {
        return chapListResult;
    }

    public void setChapListResult(boolean result) {
        chapListResult = result;
    }

    public void setReadEndFlag(boolean readEnd) {
        this.readEnd = readEnd;
    }

    /** The page's background colour; the text of the rows is dark on a light page, light on a dark one. */
    public void setBackground(int color, boolean useImage, String imagePath) {
        bgColor = color;
        // Weighted brightness from 0 to 255, the weights summing to 1000: white gives 255 and dark
        // text, black gives 0 and light text, and mid grey 0x80 gives exactly 128, which still
        // gets dark text.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        int text = luminance < 128 ? 0xFFDDDDDD : 0xFF333333;
        // The colour is stored in the adapters, which apply it in their getView.
        chapAdapter.textColor = text;
        markAdapter.textColor = text;
        notesAdapter.textColor = text;
    }

    /**
     * Shows the panel over the page, on the tab last used. finished (the fragment's isBookInvalid():
     * a local, finished or offline book, which gets no more chapters) leaves its catalog as it is.
     */
    public void init(WindowControl control, AbsBook book, LayoutCore core, RenderConfig config, int width, int height,
                     int top, boolean finished) {
        this.control = control;
        this.book = book;
        this.layoutCore = core;
        // build on this window calls buildPanel, which creates the ListView and fills it.
        window = new AbsWindow(activity) {
            @Override
            public void build(int id) {
                buildPanel(this);
            }
        };
        window.setListenerWindowStatus(windowStatusListener);
        control.show(WINDOW_ID, window);
    }

    public void refreshLayout(WindowControl control, AbsBook book, LayoutCore core, RenderConfig config, int width,
                              int height, int top, int footerHeight) {
        // Only the book and the core are taken from the arguments; then the list is read again for
        // the current tab.
        this.book = book;
        this.layoutCore = core;
        refresh();
    }

    public void onConfigurationChanged(Configuration config) {
        refresh();
    }

    /** Reads the rows of the shown tab again. */
    public void refresh() {
        // Before init there is no book, so nothing is read.
        if (book == null) {
            return;
        }
        switch (WindowUIChapList.gTabIndex) {
            case WindowUIChapList.MARK_INDEX:
                markAdapter.setMarks(book.getBookMarks());
                show(markAdapter);
                break;
            case WindowUIChapList.NOTES_INDEX:
                notesAdapter.setNotes(book.getIdeas());
                show(notesAdapter);
                break;
            default:
                // Any tab index other than the bookmark and notes tabs falls to the chapter list;
                // with no layout core, -1 is passed, which matches no chapter id.
                chapAdapter.setChapters(book.loadChapters(false), layoutCore == null ? -1 : layoutCore.getChapIndexCur());
                show(chapAdapter);
                break;
        }
    }

    public void deleteBookmark(FragmentActivity activity, Object data) {
        // removeBookMark's result gates the refresh, so a mark the book did not remove leaves the
        // list as it is.
        if (book != null && data instanceof BookMark && book.removeBookMark((BookMark) data)) {
            refresh();
        }
    }

    public void deleteNote(FragmentActivity activity, Object data, int position) {
        if (book == null || !(data instanceof LocalIdeaBean)) {
            return;
        }
        // The note is removed from the book first and then, when an IdeaManager is set, through it
        // as well, before the list is read again.
        book.deleteIdea((LocalIdeaBean) data);
        if (ideaManager != null) {
            ideaManager.deleteIdea((LocalIdeaBean) data, true, null);
        }
        refresh();
    }

    /** A serial book's chapter downloads show in the list as they end. */
    public EpubProgressListener getDownloadCallback() {
        return new EpubProgressListener() {
            @Override
            public void onEventProgress(EpubProgressInfo info, boolean finish) {
                // Only a finished download refreshes; progress events before that do nothing.
                if (finish) {
                    refresh();
                }
            }
        };
    }

    /** A chapter's paid state changed: the list is read again. */
    public StatusObserver getStatusObserver() {
        return new StatusObserver() {
            @Override
            public void update(ObservableSource who, boolean hasException, Object message) {
                // A change reported with an exception leaves the list as it is.
                if (!hasException) {
                    refresh();
                }
            }
        };
    }

    public void close() {
        if (listView != null) {
            // Only the bookmark and notes tabs save their first visible row; on each show the
            // chapter tab scrolls to the current chapter.
            if (WindowUIChapList.gTabIndex == WindowUIChapList.MARK_INDEX) {
                WindowUIChapList.gMarkLastIndex = listView.getFirstVisiblePosition();
            } else if (WindowUIChapList.gTabIndex == WindowUIChapList.NOTES_INDEX) {
                WindowUIChapList.gNotesLastIndex = listView.getFirstVisiblePosition();
            }
        }
        // Once true it stays true: a read-end flag set at any close turns it on, and nothing here
        // turns it off.
        chapListResult = readEnd || chapListResult;
        // With the ListView dropped, later refresh calls stop at show until the panel is built
        // again.
        listView = null;
    }

    private void buildPanel(AbsWindow window) {
        Context context = window.getContext();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(bgColor);
        // A clickable panel takes the touches on its own empty area, so they don't reach the views
        // behind it.
        panel.setClickable(true);
        LinearLayout tabs = new LinearLayout(context);
        // Three tab names when notes are shown, otherwise two; tapping tab i sets gTabIndex to i,
        // so the names' order must match the tab index constants.
        String[] names = showNotes ? new String[]{"\u76ee\u5f55", "\u4e66\u7b7e", "\u7b14\u8bb0"} : new String[]{"\u76ee\u5f55", "\u4e66\u7b7e"};
        for (int i = 0; i < names.length; i++) {
            final int tab = i;
            TextView tabView = rowView(context, null);
            tabView.setText(names[i]);
            tabView.setGravity(Gravity.CENTER);
            // The saved tab is coloured as selected when the panel is built.
            tabView.setTextColor(i == WindowUIChapList.gTabIndex ? CURRENT_COLOR : chapAdapter.textColor);
            tabView.setOnClickListener(v -> {
                WindowUIChapList.gTabIndex = tab;
                // All tabs are recoloured so only the tapped one has CURRENT_COLOR; refresh then
                // swaps the list to that tab's adapter.
                for (int k = 0; k < tabs.getChildCount(); k++) {
                    ((TextView) tabs.getChildAt(k)).setTextColor(k == tab ? CURRENT_COLOR : chapAdapter.textColor);
                }
                refresh();
            });
            tabs.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        panel.addView(tabs);
        listView = new ListView(context);
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (chapCallback != null) {
                // The callback gets the row's item, the adapter as the list it came from, and the
                // position.
                chapCallback.onItemClick(parent.getAdapter().getItem(position), parent.getAdapter(), position);
            }
        });
        listView.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // Chapter rows can't be deleted: returning false leaves the long press unhandled,
            // while rows on the other tabs consume it.
            if (chapCallback == null || parent.getAdapter() == chapAdapter) {
                return false;
            }
            chapCallback.onItemDelete(parent.getAdapter().getItem(position), parent.getAdapter(), position);
            return true;
        });
        panel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // The panel is 85% of the screen width, e.g. 918 px on a 1080 px screen, and as tall as
        // the window.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.MATCH_PARENT);
        window.addView(panel, lp);
        // The ListView exists now, so this first refresh fills it.
        refresh();
    }

    private void show(android.widget.BaseAdapter adapter) {
        if (listView == null) {
            return;
        }
        // The adapter is set only when the tab changed, so a refresh on the same tab just updates
        // its data.
        if (listView.getAdapter() != adapter) {
            listView.setAdapter(adapter);
        }
        if (adapter == chapAdapter && layoutCore != null) {
            // A negative current index is clamped to the first row.
            listView.setSelection(Math.max(0, layoutCore.getChapIndexCur()));
        } else if (adapter == markAdapter) {
            // Bookmarks and notes go back to the row that close saved for them.
            listView.setSelection(WindowUIChapList.gMarkLastIndex);
        } else if (adapter == notesAdapter) {
            listView.setSelection(WindowUIChapList.gNotesLastIndex);
        }
    }

    /**
     * Row factory shared by all three adapters: a reused TextView comes back with the text, colour
     * and padding it already has, so callers set these each time; a new one gets 15 sp text and 12
     * dp padding.
     */
    static TextView rowView(Context context, View convertView) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = dp(context, 12);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    static int dp(Context context, float dip) {
        return Util.dipToPixel(context, dip);
    }
}
