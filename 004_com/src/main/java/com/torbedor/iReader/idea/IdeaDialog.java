/*
 * Provides a bottom-anchored dialog where a reader writes an idea or note on a book, with an
 * option to keep it private. The constructor inflates and wires the views, and onCreate reads the
 * argument Bundle (built with createArguments, createArgumentsWithHint and putBookInfo) into
 * fields and sets up the ZyEditorView. The editor's submit callback reaches submit2, which lets
 * AccountHelper choose between submitting, forcing private mode or reporting no network;
 * submitIdea then dismisses and hands the trimmed text, summary and privacy flag to the
 * IdeaCallback. The close button, Back key and editor hide all use handleClose, which asks for
 * confirmation when the text differs from the starting content.
 */
package com.torbedor.iReader.idea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.manager.IdeaSettingManager;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import java.util.HashMap;

/**
 * A dialog for writing an idea; onCreate must run before the editor, summary and permission fields
 * hold argument values.
 */
public class IdeaDialog extends Dialog {
    private ImageView closeButton;

    private ZyEditText noteEditText;

    private RelativeLayout rootLayout;
    private ViewGroup headLayout;
    private ViewGroup permissionLayout;
    private ScrollView centerLayout;
    private ViewGroup bottomLayout;

    private ImageView permissionIcon;
    private TextView permissionText;
    private TextView summaryView;
    private TextView contentTint;

    private IdeaCallback callback;
    /**
     * True means the idea stays private; the toggle, the editor's status in portrait, and the
     * private-only rule for offline books all change it.
     */
    private boolean onlyForSelf = DEFAULT_ONLY_FOR_SELF;
    /**
     * Comes from isOnlineBook in onCreate; when false the privacy toggle is disabled and
     * onlyForSelf is forced to true.
     */
    private boolean permissionEnabled = true;
    private String summary;
    private String hintText;
    /**
     * Content passed in the arguments; handleClose compares it with the current trimmed text to
     * decide whether leaving discards changes.
     */
    private String originalContent;
    private ViewGroup summaryLayout;
    private ViewGroup popupLayout;
    private Bundle arguments;
    private int windowAnimation;
    private int gravity;
    /**
     * Set by submit2 and cleared by every touch dispatched to the dialog, so it stays true only
     * until the next touch.
     */
    public boolean submitted;
    private int colorForSelf;
    private int colorForAll;
    private boolean percentIdea;

    private static final String KEY_CONTENT = "Content";
    private static final String KEY_SUMMARY = "Summary";
    private static final String KEY_ONLINE_BOOK = "onlineBook";
    private static final String KEY_ONLY_FOR_SELF = "OnlyForSelf";
    private static final String KEY_HINT = "Hint";
    private static final String KEY_BOOK_ID = "bookID";
    private static final String KEY_BOOK_NAME = "bookName";
    private static final String KEY_PERCENT_IDEA = "percentIdea";
    /**
     * Read once from the read config at class load and used whenever the arguments lack the
     * only-for-self key.
     */
    private static final boolean DEFAULT_ONLY_FOR_SELF = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
    private static final boolean DEFAULT_ONLINE_BOOK = true;


    Activity activity;
    ZyEditorView editorView;

    public interface IdeaCallback {
        void onResult(String content, String summary, boolean onlyForBook);
    }

    /**
     * Fixes bottom gravity and the menu animation, keeps the arguments for onCreate, and inflates
     * the views at once so editorView exists before onCreate.
     */
    public IdeaDialog(Activity context, IdeaCallback callback, Bundle bundle) {

        super(context, R.style.DialogYesDimEnabled);
        activity = context;
        windowAnimation = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        this.callback = callback;
        arguments = bundle;
        initViews(context);
    }


    /**
     * The analytics report runs before dismiss so it still reads the editor text, and the callback
     * receives that same trimmed text afterwards.
     */
    private void submitIdea() {

        saveDraft();
        dismiss();
        if (callback != null) {
            callback.onResult(editorView.getViewEditText().getTextFormated().trim(), summary, onlyForSelf);
        }
    }

    /**
     * Reports a publish click with book id, name, chapter index and text; any exception, such as
     * parsing an empty book id, is discarded so reporting never blocks submission.
     */
    private void saveDraft() {
        try {
            SensorsDataHelper.trackClickCommentPublish(Integer.parseInt(getBookId(arguments)),
                    getBookName(arguments), getCurrentPosition(arguments),
                    editorView.getViewEditText().getTextFormated().trim()
            );
        } catch (Exception e) {

        }
    }

    /**
     * Reports that the comment window opened; an empty or non-numeric book id makes parseInt
     * throw, and the event is then skipped without an error.
     */
    private void saveBookIdeaDraft() {
        try {
            SensorsDataHelper.trackCommentWindow(Integer.parseInt(getBookId(arguments)),
                    getBookName(arguments), getCurrentPosition(arguments));
        } catch (Exception e) {

        }
    }

    /**
     * Performs the real show: window size, gravity and animation are set only if the dialog is not
     * already showing, and super.show() is called directly.
     */
    final void showDialog2() {

        if (!isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = gravity;
            getWindow().setAttributes(params);

            if (windowAnimation != 0) {
                getWindow().setWindowAnimations(windowAnimation);
            }


            // The editor is made visible and focused 200 ms later, after the window is in place,
            // rather than at once.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorView.setVisibility(View.VISIBLE);
                    if (editorView.getViewEditText() != null) {
                        editorView.getViewEditText().setFocusableInTouchMode(true);
                        editorView.getViewEditText().requestFocus();
                    }

                }
            }, 200);

            saveBookIdeaDraft();
        }

        // The cancel and dismiss listeners are replaced on each call; both close the navigation
        // bar and reset the reader's system bar only when the host is Activity_BookBrowser_TXT.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                    resetBookBrowserBar();
                }
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                    resetBookBrowserBar();
                }
            }
        });

        // Any exception from super.show() is printed and not rethrown, so a failed show leaves the
        // caller running.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls Dialog.dismiss directly, past the overridden dismiss that hands off to
     * DialogMidDrawAdProxy.
     */
    final void superDismiss() {
        super.dismiss();
    }

    /**
     * Null or empty text is stored as an empty string; for example createArguments(null, "note",
     * true, false) stores Summary "" and Content "note".
     */
    public static Bundle createArguments(String summary, String content, boolean onlyForSlef, boolean onlineBook) {

        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, STR.isEmptyNull(content) ? "" : content);
        bundle.putString(KEY_SUMMARY, STR.isEmptyNull(summary) ? "" : summary);
        bundle.putBoolean(KEY_ONLY_FOR_SELF, onlyForSlef);
        bundle.putBoolean(KEY_ONLINE_BOOK, onlineBook);
        return bundle;
    }

    /**
     * Builds on createArguments and adds the hint (empty when missing) and the percent-idea flag,
     * which makes onCreate drop the summary from the editor.
     */
    public static Bundle createArgumentsWithHint(String summary, String hint, String content,
                                                 boolean onlyForSlef, boolean onlineBook, boolean percentIdea) {
        Bundle bundle = createArguments(summary, content, onlyForSlef, onlineBook);
        bundle.putString(KEY_HINT, STR.isEmptyNull(hint) ? "" : hint);
        bundle.putBoolean(KEY_PERCENT_IDEA, percentIdea);
        return bundle;
    }

    /**
     * A null bundle is ignored, so the book id and name then default to empty strings when read
     * back.
     */
    public static void putBookInfo(Bundle bundle, String bookId, String bookName) {
        if (bundle != null) {
            bundle.putString(KEY_BOOK_ID, bookId);
            bundle.putString(KEY_BOOK_NAME, bookName);
        }
    }

    /**
     * The argument is not used; the position is the chapter index from the reader fragment, or 0
     * when the host is not Activity_BookBrowser_TXT or has no fragment.
     */
    private int getCurrentPosition(Bundle args) {
        if (activity instanceof Activity_BookBrowser_TXT) {
            BookBrowserFragment fragment = ((Activity_BookBrowser_TXT) activity).getBookBrowserFragment();
            if (fragment != null) {
                return fragment.getChapterIndex();
            }
        }
        return 0;
    }

    private String getBookId(Bundle args) {
        return (args != null) ? args.getString(KEY_BOOK_ID, "") : "";
    }

    private String getBookName(Bundle args) {
        return (args != null) ? args.getString(KEY_BOOK_NAME, "") : "";
    }

    /**
     * A null bundle or missing key falls back to the config default, so callers that never set the
     * flag follow the read config.
     */
    public boolean getOnlyForSelf(Bundle args) {
        return (args == null) ? DEFAULT_ONLY_FOR_SELF :
                args.getBoolean(KEY_ONLY_FOR_SELF, DEFAULT_ONLY_FOR_SELF);
    }

    public String getSummary(Bundle args) {
        return (args == null) ? "" :
                args.getString(KEY_SUMMARY);
    }

    public boolean isPercentIdea(Bundle args) {
        return (args != null) ? args.getBoolean(KEY_PERCENT_IDEA, false) : false;
    }

    /**
     * Defaults to true, so the privacy toggle stays enabled unless the arguments explicitly say
     * the book is not online.
     */
    public boolean isOnlineBook(Bundle args) {
        return (args != null) ? args.getBoolean(KEY_ONLINE_BOOK, DEFAULT_ONLINE_BOOK) : DEFAULT_ONLINE_BOOK;
    }

    public String getHint(Bundle args) {
        return (args == null) ? "" :
                args.getString(KEY_HINT);
    }

    public String getContent(Bundle args) {
        return (args == null) ? "" :
                args.getString(KEY_CONTENT);
    }

    /**
     * Shows a confirmation through the host's alert controller; only event code 11 runs onConfirm,
     * and if the host is not an ActivityBase nothing is shown and onConfirm is not run.
     */
    public void showAlert(String message, String content, int buttons,
                          final Runnable onConfirm) {
        if (activity != null && activity instanceof ActivityBase) {
            ((ActivityBase) activity).getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int event, Object obj) {
                    if (onConfirm != null && event == 11) {
                        onConfirm.run();
                    }
                }
            });
            ((ActivityBase) activity).getAlertDialogController().showDialog(activity, content, message, buttons);
        }
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent, so the root's layout params are replaced when
        // setContentView attaches it to the dialog window.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_idea, null);
        setContentView(rootLayout);

        closeButton = (ImageView) findViewById(R.id.iv_idea_close);
        contentTint = (TextView) findViewById(R.id.tv_content_tint);

        permissionIcon = (ImageView) findViewById(R.id.iv_for_permission);
        noteEditText = (ZyEditText) findViewById(R.id.share_edit_note);
        editorView = (ZyEditorView) findViewById(R.id.zyeditor_view);
        permissionText = (TextView) findViewById(R.id.tv_for_permission);
        summaryView = (TextView) findViewById(R.id.tv_edit_summary);
        summaryLayout = (ViewGroup) findViewById(R.id.ll_edit_summary);

        headLayout = (ViewGroup) findViewById(R.id.ll_head);
        permissionLayout = (ViewGroup) findViewById(R.id.ll_for_permission);
        centerLayout = (ScrollView) findViewById(R.id.center_layout);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_bottom);

        //防止刘海屏等手机上按钮靠近边缘，但背景色还在作用范围内
        rootLayout.setPadding(DiffShapeScreenUtil.getPaddingArray()[0], 0, DiffShapeScreenUtil.getPaddingArray()[2], 0);
        // The editor wraps its content, and the head, center and bottom sections are hidden, so
        // only the editor, the permission row and the close button take part.
        editorView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        findViewById(R.id.ll_head).setVisibility(View.GONE);
        findViewById(R.id.center_layout).setVisibility(View.GONE);
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        closeButton.setOnClickListener(clickListener);
        permissionLayout.setOnClickListener(clickListener);

        // Text colors for the private and public states, read once here and applied by
        // updatePermissionView.
        colorForSelf = context.getResources().getColor(R.color.color_A6222222);
        colorForAll = context.getResources().getColor(R.color.color_FF60a6f8);

    }

    /**
     * Runs on every key, touch and trackball event: re-adds the inset-decor and in-screen flags to
     * the window and forwards the interaction to the host activity.
     */
    private void refreshWindowFlags() {
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().setAttributes(params);
        }
        activity.onUserInteraction();
    }

    /**
     * Shared by the close button and the permission row; any visible popup is hidden first,
     * whichever view was clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {

            if (popupLayout != null && popupLayout.getVisibility() == View.VISIBLE) {
                popupLayout.setVisibility(View.INVISIBLE);
            }

            if (v == closeButton) {
                handleClose();
            } else if (v == permissionLayout) {
                // Flipping the flag and redrawing the row keep text, color and icon in step; the
                // tracked event records 1 for private and 0 for public.
                onlyForSelf = !onlyForSelf;
                updatePermissionView();
                HashMap<String, String> properties = new HashMap<String, String>();
                properties.put("tg", onlyForSelf ? "1" : "0");
                BEvent.event("privState", properties);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Reports the close, then either hides a visible popup or leaves; leaving with edited text
     * asks for confirmation first, and unchanged text dismisses at once.
     */
    private void handleClose() {
        BEvent.event("idear_close");
        if (popupLayout != null && popupLayout.getVisibility() == View.VISIBLE) {
            popupLayout.setVisibility(View.INVISIBLE);
        } else {
            // The comparison uses the trimmed formatted text, so starting content "abc" and
            // current text "abc " count as unchanged.
            if (!originalContent.equals(editorView.getViewEditText().getTextFormated().trim())) {
                showAlert(APP.getString(R.string.abandon_change),
                        APP.getString(R.string.dialog_idea_content_close),
                        R.array.alert_btn_d, new Runnable() {

                            @Override
                            public void run() {
                                dismiss();
                            }
                        });

            } else {
                dismiss();
            }
        }
    }

    /**
     * Only acts when the host is the TXT reader and already has its fragment; otherwise nothing
     * happens.
     */
    final void resetBookBrowserBar() {
        if (activity instanceof Activity_BookBrowser_TXT
                && ((Activity_BookBrowser_TXT) activity).getBookBrowserFragment() != null) {
            ((Activity_BookBrowser_TXT) activity).getBookBrowserFragment().resetSystemBar(true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        this.refreshWindowFlags();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Any touch clears submitted before the refresh, so the flag only marks a submit with no touch
     * since.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        submitted = false;
        this.refreshWindowFlags();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        this.refreshWindowFlags();
        return super.dispatchTrackballEvent(ev);
    }

    /**
     * Entry point for the editor's submit action; it marks the dialog submitted and records
     * whether the text is non-empty along with the user name.
     */
    public void submit2() {
        submitted = true;
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("tg", (editorView.getViewEditText().getTextFormated().trim().length() > 0) ? "1" : "0");
        properties.put("uname", Account.getInstance().getUserName());
        BEvent.event("idear_complete", properties);

        //竖屏时从编辑器获取私密笔记状态
        if (!ZyEditorHelper.isLandscape()) {
            if (editorView != null) {
                onlyForSelf = editorView.getIdeaPermissionStatus();
            }
        }

        // submitRun keeps the current privacy choice, while changeRun switches to private, saves
        // that as the setting and then submits.
        Runnable submitRun = new Runnable() {

            @Override
            public void run() {
                submitIdea();
            }
        };
        Runnable changeRun = new Runnable() {
            @Override
            public void run() {
                onlyForSelf = true;
                IdeaSettingManager.getInstance().setOnlyForSelf(true);
                submitIdea();
            }
        };
        // AccountHelper.submitNoteOrLogin receives both runnables, the no-network toast, two
        // prompt texts and the trimmed content, and decides which runnable runs.
        AccountHelper.submitNoteOrLogin("idea",
                submitRun,
                new Runnable() {

                    @Override
                    public void run() {
                        APP.showToast(APP.getString(R.string.no_net_tip));
                    }
                },
                APP.getString(R.string.dialog_idea_content_login),
                APP.getString(R.string.dialog_idea_content_phone),
                editorView.getViewEditText().getTextFormated().trim(),changeRun);


    }

    /**
     * Redraws the permission row; while public, the editor's super status is shown only when there
     * is no starting content, and a disabled toggle forces private.
     */
    private void updatePermissionView() {
        if (permissionEnabled) {
            if (onlyForSelf) {
                editorView.checkAndSetSuperStatus(View.GONE);
                permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
                permissionText.setTextColor(colorForSelf);
                permissionIcon.setImageResource(R.drawable.icon_for_self);
            } else {
                if (!TextUtils.isEmpty(originalContent)) {
                    editorView.checkAndSetSuperStatus(View.GONE);
                } else {
                    editorView.checkAndSetSuperStatus(View.VISIBLE);
                }

                permissionText.setText(APP.getString(R.string.booklist_detail_for_all));
                permissionText.setTextColor(colorForAll);
                permissionIcon.setImageResource(R.drawable.icon_for_all);
            }
        } else {
            //不可切换时只能私密
            onlyForSelf = true;
            editorView.checkAndSetSuperStatus(View.GONE);
            permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
            permissionIcon.setImageResource(R.drawable.icon_for_self);
        }
        // Disabling the row after drawing it stops clicks from flipping privacy on books where it
        // cannot change.
        permissionLayout.setEnabled(permissionEnabled);
    }

    /**
     * 将公开/私密状态及是否可切换同步到编辑器
     */
    public void refreshPermission() {
        // The private-only rule is applied again here so the editor never receives a public state
        // with the toggle disabled.
        if (!permissionEnabled) {
            onlyForSelf = true;
        }
        editorView.setIdeaPermissionStatus(onlyForSelf);
        editorView.setIdeaPermissionStatusEnable(permissionEnabled);
    }

    public void onMultiWindowChanged(boolean multiWindow) {
        editorView.onMultiWindowModeChanged(multiWindow);
    }

    public void setCallback(IdeaCallback callback) {
        this.callback = callback;
    }

    public void resumeEditor() {
        editorView.onResume();
    }

    public void pauseEditor() {
        editorView.onPause();
    }

    /**
     * Only submit is handled; inserting books or images has no effect in this dialog.
     */
    ZyEditorHelper.IInteractListener editorListener = new ZyEditorHelper.IInteractListener() {
        @Override
        public void submit(ZyEditorView zyEditorView, String s) {
            submit2();
        }

        @Override
        public void insertBook(ZyEditorView zyEditorView, String s) {
        }

        @Override
        public void insertImg(ZyEditorView zyEditorView) {
        }
    };

    /**
     * Reads all argument values into fields before setting up the editor, since the editor's
     * summary, text, hint and permission state come from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().setAttributes(params);
        }

        summary = getSummary(arguments);
        hintText = getHint(arguments);
        originalContent = getContent(arguments);
        permissionEnabled = isOnlineBook(arguments);
        onlyForSelf = getOnlyForSelf(arguments);
        percentIdea = isPercentIdea(arguments);

        // A percent idea shows no summary; the editor's hide action goes through handleClose, so
        // confirmation rules match the close button.
        editorView.initHalfControlBar(4, 200, editorListener);
        editorView.setContentSummary(percentIdea ? null : summary);
        editorView.setEditTextHintAndText(originalContent, hintText);

        editorView.setUIListener(new ZyEditorHelper.IUIListener() {
            @Override
            public void show(int i, int i1) {

            }

            @Override
            public void hide() {
                handleClose();
            }
        });

        // Called after onlyForSelf and permissionEnabled are read, so the editor gets the final
        // privacy state and whether it can change.
        refreshPermission();
        editorView.initBEvent(getBookId(arguments), getBookName(arguments), 4);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through handleClose and is consumed, so unsaved text is never dropped without
        // the confirmation.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does not call Dialog.dismiss; the dialog is handed to DialogMidDrawAdProxy, and superDismiss
     * is the direct path.
     */
    @Override
    public void dismiss() {
        DialogMidDrawAdProxy.hookDialogDismiss(this);
    }

    /**
     * Does not call Dialog.show; the dialog is handed to DialogMidDrawAdProxy, and showDialog2
     * holds the real show logic.
     */
    @Override
    public void show() {
        DialogMidDrawAdProxy.hookDialogShow(this);
    }

}
