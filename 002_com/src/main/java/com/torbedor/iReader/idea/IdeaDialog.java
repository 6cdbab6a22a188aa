/*
 * Shows a full-screen, bottom-anchored dialog where the user writes idea text about a book in a
 * ZyEditorView, and reports the result through IdeaSubmitListener. Callers build a Bundle with
 * newArguments or buildBaseArguments, optionally add book info with putBookInfo, and pass it to
 * the constructor. The views are inflated in the constructor, but the bundle is read only in
 * onCreate. show() and dismiss() hand the dialog to DialogMidDrawAdProxy; only showDialog2 and
 * superDismiss reach the Dialog base methods. Submitting goes through submitIdea and
 * AccountHelper, while closing compares the editor text with the starting content and asks for
 * confirmation when they differ.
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

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.manager.EditorSubmitState;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import java.util.HashMap;

public class IdeaDialog extends Dialog {

    /**
     * Value permissionEnabled holds until onCreate replaces it with the online-book flag from the
     * arguments.
     */
    private static final boolean ENABLE_DEFAULT = true;
    /**
     * Bundle keys shared by the static builders and the instance getters; a getter only sees a
     * value written under the same constant, otherwise it returns its fallback.
     */
    private static final String KEY_BOOK_ID = "bookID";
    private static final String KEY_BOOK_NAME = "bookName";
    private static final String KEY_ONLINE_BOOK = "onlineBook";
    private static final String KEY_CONTENT = "Content";
    private static final String KEY_ONLY_FOR_SELF = "OnlyForSelf";
    private static final String KEY_HINT = "Hint";
    private static final String KEY_SUMMARY = "Summary";
    private static final String KEY_PERCENT_IDEA = "percentIdea";
    /**
     * Read once when the class is initialised; both the constructor and getOnlyForSelf use it as
     * the fallback visibility.
     */
    private static final boolean DEFAULT_ONLY_FOR_SELF = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

    /**
     * Starting text from the arguments; onCloseRequested compares the trimmed editor text against
     * it, so it must be non-null once onCreate has run.
     */
    private String content;
    private String summary;
    private String hint;
    /**
     * True means the idea is private; it is forced to true whenever permissionEnabled is false.
     */
    private boolean onlyForSelf;
    /**
     * False for offline books (see isOnlineBook), which locks the visibility toggle on private.
     */
    private boolean permissionEnabled;
    /**
     * When true, onCreate gives the editor a null summary so none is shown.
     */
    private boolean percentIdea;

    private ViewGroup popupView;
    private ImageView closeIcon;
    private RelativeLayout rootLayout;

    private ZyEditText noteEdit;
    private TextView tintText; // 内容格式提示
    private TextView permissionText;
    private ImageView permissionIcon;
    private TextView editSummaryText;

    private ViewGroup headLayout;
    private ScrollView centerLayout;
    private ViewGroup permissionLayout;
    private ViewGroup summaryLayout;
    private ViewGroup bottomLayout;
    private ZyEditorView editorView;

    private int windowAnimation;
    private int gravity;
    private Activity activity;
    private Bundle arguments;

    /**
     * Resolved once in initViews and used for the permission label in the private and public
     * states.
     */
    private int selfTextColor;
    private int allTextColor;

    /**
     * Binds all views at once but leaves the bundle unread until onCreate, so until then
     * onlyForSelf and permissionEnabled hold the class defaults. The activity is kept for
     * onUserInteraction, alerts and system bar handling.
     */
    public IdeaDialog(Activity context, IdeaSubmitListener listener, Bundle bundle) {
        super(context, R.style.DialogYesDimEnabled);
        activity = context;
        this.windowAnimation = R.style.Animation_menuAnim;
        this.gravity = Gravity.BOTTOM;
        this.listener = listener;
        this.arguments = bundle;
        onlyForSelf = DEFAULT_ONLY_FOR_SELF;
        permissionEnabled = ENABLE_DEFAULT;
        initViews(context);
    }

    /**
     * Adds the hint and the percent flag on top of buildBaseArguments; a hint that STR.isEmptyNull
     * reports empty is stored as an empty string, so getHint finds the key for bundles built here.
     */
    public static Bundle newArguments(String summary, String hint,
                                      String content, boolean onlyForSelf, boolean isOnlineBook, boolean percentIdea) {
        Bundle bundle = buildBaseArguments(summary, content, onlyForSelf, isOnlineBook);
        bundle.putString(KEY_HINT, STR.isEmptyNull(hint) ? "" : hint);

        bundle.putBoolean(KEY_PERCENT_IDEA, percentIdea);
        return bundle;
    }

    /**
     * Syncs the label, colour, icon and the editor's super status with onlyForSelf. In public mode
     * super status is visible only while the starting content is empty; private mode and the
     * locked case hide it. When locked, onlyForSelf is forced true and the text colour is left
     * unchanged. The row's enabled state follows permissionEnabled, so a disabled row stops firing
     * clickListener.
     */
    private void updatePermissionView() {
        if (permissionEnabled) {
            if (onlyForSelf) {
                editorView.checkAndSetSuperStatus(View.GONE);
                permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
                permissionText.setTextColor(selfTextColor);
                permissionIcon.setImageResource(R.drawable.icon_for_self);
            } else {
                if (!TextUtils.isEmpty(content)) {
                    editorView.checkAndSetSuperStatus(View.GONE);
                } else {
                    editorView.checkAndSetSuperStatus(View.VISIBLE);
                }
                permissionText.setText(APP.getString(R.string.booklist_detail_for_all));
                permissionText.setTextColor(allTextColor);
                permissionIcon.setImageResource(R.drawable.icon_for_all);
            }
        } else {
            onlyForSelf = true;
            editorView.checkAndSetSuperStatus(View.GONE);
            permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
            permissionIcon.setImageResource(R.drawable.icon_for_self);

        }
        permissionLayout.setEnabled(permissionEnabled);
    }

    /**
     * Content and summary that STR.isEmptyNull reports empty become empty strings, so getContent
     * and getSummary return non-null for bundles built here, which onCloseRequested relies on.
     */
    public static Bundle buildBaseArguments(String summary, String content, boolean onlyForSelf, boolean isOnlineBook) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, STR.isEmptyNull(content) ? "" : content);
        bundle.putString(KEY_SUMMARY, STR.isEmptyNull(summary) ? "" : summary);
        bundle.putBoolean(KEY_ONLY_FOR_SELF, onlyForSelf);
        bundle.putBoolean(KEY_ONLINE_BOOK, isOnlineBook);

        return bundle;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        applyWindowFlags();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch clears submitted, so the flag stays true only from submitIdea until the next
        // touch reaches the dialog.
        submitted = false;
        applyWindowFlags();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        applyWindowFlags();
        return super.dispatchTrackballEvent(ev);
    }

    // Re-applies the layout flags and forwards the interaction to the host activity
    private void applyWindowFlags() {
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            getWindow().setAttributes(params);
        }
        // Input consumed by the dialog window does not pass through the activity's own dispatch
        // methods, so the activity is told about user activity here.
        activity.onUserInteraction();
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        LayoutInflater li = LayoutInflater.from(getContext());
        rootLayout = (RelativeLayout) li.inflate(R.layout.dialog_idea, null);
        setContentView(rootLayout);
        closeIcon = (ImageView) findViewById(R.id.iv_idea_close);
        tintText = (TextView) findViewById(R.id.tv_content_tint);
        permissionIcon = (ImageView) findViewById(R.id.iv_for_permission);
        noteEdit = (ZyEditText) findViewById(R.id.share_edit_note);
        editorView = (ZyEditorView) findViewById(R.id.zyeditor_view);

        permissionText = (TextView) findViewById(R.id.tv_for_permission);
        editSummaryText = (TextView) findViewById(R.id.tv_edit_summary);

        summaryLayout = (ViewGroup) findViewById(R.id.ll_edit_summary);
        headLayout = (ViewGroup) findViewById(R.id.ll_head);
        permissionLayout = (ViewGroup) findViewById(R.id.ll_for_permission);
        centerLayout = (ScrollView) findViewById(R.id.center_layout);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_bottom);
        rootLayout.setPadding(DiffShapeScreenUtil.getPaddingArray()[0], 0, DiffShapeScreenUtil.getPaddingArray()[2], 0);
        // Lets the editor size to its content instead of its layout height.
        editorView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        findViewById(R.id.ll_head).setVisibility(View.GONE);
        findViewById(R.id.center_layout).setVisibility(View.GONE);
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);

        closeIcon.setOnClickListener(clickListener);
        permissionLayout.setOnClickListener(clickListener);
        selfTextColor = context.getResources().getColor(R.color.color_A6222222);
        allTextColor = context.getResources().getColor(R.color.color_FF60a6f8);
    }

    /**
     * Handles the close icon and the permission row. Any click first hides popupView if it is
     * visible, and every click is passed to the tracking helper at the end.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (popupView != null && popupView.getVisibility() == View.VISIBLE) {
                popupView.setVisibility(View.INVISIBLE);
            }
            if (v == closeIcon) {
                onCloseRequested();
            } else if (v == permissionLayout) {
                // Toggles, redraws, then logs "privState" with tg "1" for private and "0" for
                // public; for example switching from public to private logs tg=1.
                onlyForSelf = !onlyForSelf;
                updatePermissionView();

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("tg", onlyForSelf ? "1" : "0");
                BEvent.event("privState", map);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Dismisses first, then reads the editor; the listener gets the trimmed text, the summary as
     * its title argument, and the final onlyForSelf.
     */
    private void submitAndDismiss() {
        dismiss();
        if (listener != null) {
            String showText = editorView.getViewEditText().getTextFormated().trim();
            listener.onIdeaSubmitted(showText, summary, onlyForSelf);
        }
    }

    /**
     * A null bundle or a missing key gives an empty string; getBookName works the same way.
     */
    private String getBookId(Bundle bundle) {

        return bundle != null ? bundle.getString(KEY_BOOK_ID, "") : "";
    }

    /**
     * Does nothing on a null bundle. It has to write into the bundle given to the constructor
     * before the dialog is first created, because onCreate reads the book id and name from it
     * once.
     */
    public static void putBookInfo(Bundle args, String bookID, String bookName) {
        if (args != null) {
            args.putString(KEY_BOOK_ID, bookID);
            args.putString(KEY_BOOK_NAME, bookName);
        }
    }

    /**
     * Acts only for the TXT reading activity with a browser controller present, asking it to
     * refresh its system UI.
     */
    private void updateBrowserToolbar() {
        if (activity instanceof Activity_BookBrowser_TXT && ((Activity_BookBrowser_TXT) activity).getBrowserController() != null) {
            ((Activity_BookBrowser_TXT) activity).getBrowserController().refreshSystemUi(true);
        }
    }

    private String getBookName(Bundle bundle) {
        return bundle != null ? bundle.getString(KEY_BOOK_NAME, "") : "";
    }

    /**
     * Three outcomes, checked in order. A visible popupView is hidden and the dialog stays.
     * Changed text shows a discard alert whose runnable dismisses (see showAlertDialog). Otherwise
     * the dialog dismisses at once. Example: content "note" and editor "note  " trim to equal, so
     * it closes without asking, while "note2" asks first.
     */
    private void onCloseRequested() {
        BEvent.event("idear_close");
        if (popupView != null && popupView.getVisibility() == View.VISIBLE) {
            popupView.setVisibility(View.INVISIBLE);
        } else if (!content.equals(editorView.getViewEditText().getTextFormated().trim())) {
            showAlertDialog(APP.getString(R.string.abandon_change), APP.getString(R.string.dialog_idea_content_close), R.array.alert_btn_d, new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            getWindow().setAttributes(params);
        }

        summary = getSummary(arguments);
        hint = getHint(arguments);
        content = getContent(arguments);

        permissionEnabled = isOnlineBook(arguments);
        onlyForSelf = getOnlyForSelf(arguments);
        percentIdea = getPercentIdea(arguments);

        editorView.initHalfControlBar(4, 200, interactListener);
        // With percentIdea set, null is passed so no summary is shown.
        editorView.setContentSummary(percentIdea ? null : summary);
        editorView.setEditTextHintAndText(content, hint);
        // The editor's hide callback takes the same close path as the close icon and the back key,
        // so changed text still prompts.
        editorView.setUIListener(new ZyEditorHelper.IUIListener() {
            @Override
            public void hide() {

                onCloseRequested();
            }

            @Override
            public void show(int h, int topTypeTabSelected) {

            }
        });
        refreshPermissionStatus();
        // Book id and name are empty strings when putBookInfo was not called.
        editorView.initBEvent(getBookId(arguments), getBookName(arguments), 4);
    }

    /**
     * Only submit is handled; image and book insertion do nothing here.
     */
    ZyEditorHelper.IInteractListener interactListener = new ZyEditorHelper.IInteractListener() {

        @Override
        public void submit(ZyEditorView editorView, String text) {
            submitIdea();
        }

        @Override
        public void insertImg(ZyEditorView editorView) {
        }

        @Override
        public void insertBook(ZyEditorView editorView, String text) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to onCloseRequested instead of the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCloseRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // Only superDismiss() reaches Dialog.dismiss(): the reading page's dialog hook runs first.
        DialogMidDrawAdProxy.hookDialogDismiss(this);
    }

    /**
     * The only path to Dialog.dismiss; package-private so same-package code such as
     * DialogMidDrawAdProxy can call it.
     */
    final void superDismiss() {
        super.dismiss();
    }

    /**
     * resumeEditor is the matching call; both forward the host's pause and resume to the editor.
     */
    public void pauseEditor() {
        editorView.onPause();
    }

    public void resumeEditor() {
        editorView.onResume();
    }

    /**
     * Pushes onlyForSelf and permissionEnabled into the editor's own permission controls, forcing
     * private first when the toggle is locked.
     */
    public void refreshPermissionStatus() {
        if (!permissionEnabled) {
            onlyForSelf = true;
        }
        editorView.setIdeaPermissionStatus(onlyForSelf);
        editorView.setIdeaPermissionStatusEnable(permissionEnabled);
    }

    public void setListener(IdeaSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * May be null, in which case submitAndDismiss dismisses without reporting.
     */
    private IdeaSubmitListener listener;

    public interface IdeaSubmitListener {
        void onIdeaSubmitted(String idea, String title, boolean forSelf);
    }

    /**
     * Set by submitIdea and cleared by the next touch event.
     */
    public boolean submitted;

    /**
     * Logs "idear_complete" with the text flag and the user name. In portrait it takes the
     * editor's permission status as final, then hands the trimmed text and three callbacks to
     * AccountHelper.submitNoteOrLogin: a normal submit, a no-network toast and superSubmit.
     */
    public void submitIdea() {
        submitted = true;
        HashMap<String, String> idearCompleteMap = new HashMap<String, String>();
        // "tg" is "1" when the editor has any non-blank text.
        idearCompleteMap.put("tg", editorView.getViewEditText().getTextFormated().trim().length() > 0 ? "1" : "0");
        idearCompleteMap.put("uname", Account.getInstance().getUserName());
        BEvent.event("idear_complete", idearCompleteMap);
        // In landscape the editor's status is not read, and onlyForSelf from the toggle stands.
        if (!ZyEditorHelper.isLandscape() && editorView != null)
            onlyForSelf = editorView.getIdeaPermissionStatus();
        String showText = editorView.getViewEditText().getTextFormated().trim();
        // Forces private and marks super submission allowed in EditorSubmitState, then runs the
        // same submit-and-dismiss.
        Runnable superSubmit = new Runnable() {
            @Override
            public void run() {
                onlyForSelf = true;
                EditorSubmitState.getInstance().setSuperSubmitAllowed(true);
                submitAndDismiss();
            }
        };
        AccountHelper.submitNoteOrLogin("idea", new Runnable() {
                    @Override
                    public void run() {
                        submitAndDismiss();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        APP.showToast(APP.getString(R.string.no_net_tip));
                    }
                },
                APP.getString(R.string.dialog_idea_content_login),
                APP.getString(R.string.dialog_idea_content_phone),
                showText, superSubmit);
    }

    public String getSummary(Bundle args) {
        // A null bundle gives an empty string, but a bundle without the key gives null, as
        // Bundle.getString does; getContent and getHint behave the same.
        return args == null ? "" : args.getString(KEY_SUMMARY);
    }

    public boolean getPercentIdea(Bundle args) {
        // A missing bundle or key means false.
        return args != null ? args.getBoolean(KEY_PERCENT_IDEA, false) : false;
    }

    public boolean getOnlyForSelf(Bundle args) {
        // Falls back to the config default, just as the constructor does.
        return args == null ? DEFAULT_ONLY_FOR_SELF : args.getBoolean(KEY_ONLY_FOR_SELF, DEFAULT_ONLY_FOR_SELF);
    }

    public boolean isOnlineBook(Bundle args) {

        // A missing bundle or key counts as online, which leaves the toggle enabled.
        return args != null ? args.getBoolean(KEY_ONLINE_BOOK, true) : true;
    }

    public void setMultiWindowMode(boolean isMultiWindow) {
        // Forwards multi-window changes to the editor.
        editorView.onMultiWindowModeChanged(isMultiWindow);
    }

    public String getContent(Bundle args) {
        return args == null ? "" : args.getString(KEY_CONTENT);
    }

    public String getHint(Bundle args) {
        return args == null ? "" : args.getString(KEY_HINT);
    }

    public void showAlertDialog(String title, String msg, int btnOptions, final Runnable runnable) {
        // Needs an ActivityBase host; otherwise no alert is shown and runnable never runs. The
        // result listener is set before the alert is shown, and runnable runs only for event code
        // 11.
        if (null != activity && activity instanceof ActivityBase) {
            ((ActivityBase) activity).getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int what, Object msg) {
                    if (runnable != null) {
                        if (what == 11) {
                            runnable.run();
                        }
                    }
                }
            });

            ((ActivityBase) activity).getAlertDialogController().showDialog(activity, msg, title, btnOptions);
        }
    }

    @Override
    public void show() {
        // Only showDialog2() reaches Dialog.show(): the reading page's dialog hook runs first.
        DialogMidDrawAdProxy.hookDialogShow(this);
    }

    final void showDialog2() {
        // Sizing, animation and delayed focus are done only while the dialog is not showing; the
        // listeners below are set on every call and replace earlier ones.
        if (!isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = gravity;
            getWindow().setAttributes(params);
            if (windowAnimation != 0) {
                getWindow().setWindowAnimations(windowAnimation);
            }
            // After 200 ms the editor is made visible and focused; the focus step is skipped when
            // the editor has no text view.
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
        }
        // Cancel and dismiss both hide the navigation bar and refresh the toolbar, but only for
        // the TXT reading activity.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                    updateBrowserToolbar();
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                    updateBrowserToolbar();
                }
            }
        });

        // A failing show is printed and swallowed, leaving the dialog hidden.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
