/*
 * Shows a bottom-anchored, full-screen dialog with a rich text editor in which the reader writes a
 * chapter comment, then posts it to the chapter-comment URL. Callers build a Bundle with
 * createArguments or createArgumentsWithHint, plus putBookInfo and a chapter ID. onCreate loads
 * the hint and content from that Bundle into the editor, and postComment reads the book and
 * chapter IDs from it. An editor submit goes through trySubmit, the login check and postComment;
 * on success a local broadcast goes out, the SubmitCallback runs on the UI thread and the dialog
 * dismisses. Each dismissal resets the shared EditorSubmitState singleton, which also supplies the
 * task ID and picks the success message.
 */
package com.torbedor.iReader.idea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dj.qinxian.comment.CommentResult;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.manager.EditorSubmitState;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterCommentDialog extends Dialog {

    private ViewGroup bottomBar;

    private RelativeLayout rootLayout;

    private ViewGroup editSummaryContainer;

    private ImageView closeIcon;

    private ScrollView centerLayout;

    private TextView summaryView;

    private TextView tintText;

    private ZyEditText noteEditText;

    private ZyEditorView editorView;

    public static final String BOOK_ID_KEY = "bookID";
    public static final String CHAPTER_ID_KEY = "chapterId";
    public static final String HINT_KEY = "Hint";

    private String summaryText;
    private String hintText;
    private String contentText;

    private static final boolean DEFAULT_FLAG = true;
    /**
     * Evaluated once, when the class is initialized, so it holds the read config as it was then;
     * getOnlyForSelf falls back to it when the bundle is null or lacks the key.
     */
    private static final boolean ONLY_FOR_SELF_DEFAULT = ConfigMgr
            .getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

    private static final String ONLY_FOR_SELF_KEY = "OnlyForSelf";
    private static final String ONLINE_BOOK_KEY = "onlineBook";
    private static final String CONTENT_KEY = "Content";
    private static final String SUMMARY_KEY = "Summary";
    private static final String BOOK_NAME_KEY = "bookName";
    private SubmitCallback submitCallback;
    private DismissCallback dismissCallbackHolder;

    /**
     * May be null; every getter below checks for null and returns a default instead of failing.
     */
    private Bundle arguments;

    private Activity activity;
    private int windowAnimation;
    private int gravity;

    /**
     * Public, and set to false at the start of each touch dispatch, before the event reaches any
     * child view.
     */
    public boolean touchHandled;

    public interface SubmitCallback{
        void onResult(CommentResult result);
    }

    public interface DismissCallback{
        void onDismiss();
    }

    /**
     * Views are inflated here rather than in onCreate, so editorView and closeIcon exist as soon
     * as the dialog is constructed; the stored gravity and animation take effect only in show.
     */
    public ChapterCommentDialog(Activity activity, SubmitCallback submitCb,Bundle arguments ) {
        super(activity, R.style.DialogYesDimEnabled);
        this.activity = activity;
        windowAnimation = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        this.submitCallback = submitCb;
        this.arguments = arguments;
        initViews(activity);
    }

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // Only a click on closeIcon closes the dialog, but the click is tracked for whatever
            // view is passed in.
            if (view == closeIcon) {
                onCloseClicked();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        // Inflated with no parent, which the SuppressLint covers; the window size and gravity are
        // set on the dialog window in show.
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_chap_comment, null);
        setContentView(rootLayout);
        closeIcon = (ImageView) findViewById(R.id.iv_idea_close);
        tintText = (TextView) findViewById(R.id.tv_content_tint);
        noteEditText = (ZyEditText) findViewById(R.id.share_edit_note);
        editorView = (ZyEditorView) findViewById(R.id.zyeditor_view);
        summaryView = (TextView) findViewById(R.id.tv_edit_summary);
        editSummaryContainer = (ViewGroup) findViewById(R.id.ll_edit_summary);
        centerLayout = (ScrollView) findViewById(R.id.center_layout);
        bottomBar = (ViewGroup) findViewById(R.id.ll_bottom);

        // Entries 0 and 2 of the padding array become the left and right padding; top and bottom
        // stay 0.
        rootLayout.setPadding(DiffShapeScreenUtil.getPaddingArray()[0], 0, DiffShapeScreenUtil.getPaddingArray()[2], 0);
        editorView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The header, the center scroll area and the bottom bar are hidden by ID, so the editor is
        // the only visible content.
        findViewById(R.id.ll_head).setVisibility(View.GONE);
        findViewById(R.id.center_layout).setVisibility(View.GONE);
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);

        closeIcon.setOnClickListener(closeClickListener);

    }

    /**
     * Only submit acts; image and book insertion requests from the editor are ignored.
     */
    ZyEditorHelper.IInteractListener editorInteractListener = new ZyEditorHelper.IInteractListener() {
        @Override
        public void insertImg(ZyEditorView editorView) {

        }

        @Override
        public void insertBook(ZyEditorView view, String action) {

        }

        @Override
        public void submit(ZyEditorView view, String source) {
            trySubmit();
        }
    };

    /**
     * The check is on the raw text, trimmed like the posted content (the formatted text).
     */
    private void trySubmit() {
        // Emptiness is judged on the plain getText value. Whitespace-only input such as "   "
        // trims to empty, so the toast shows and no request is made.
        String strInputStr = editorView.getViewEditText().getText().toString();
        if (TextUtils.isEmpty(strInputStr.trim())) {
            PluginRely.showToast("没输入文字");
        } else {
            checkLoginAndSubmit();

        }
    }

    /**
     * Runs on every key, touch and trackball dispatch. It re-applies the same window flags as
     * onCreate and passes onUserInteraction to the owning activity, so the activity also sees
     * input made inside the dialog.
     */
    private void resetUserInteraction() {
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams;
            layoutParams = getWindow().getAttributes();
            layoutParams.flags |= 0x10100;
            getWindow().setAttributes(layoutParams);
        }
        this.activity.onUserInteraction();
    }

    /**
     * originContent is stored as the summary and shareContent as the hint; values that
     * STR.isEmptyNull reports become an empty string.
     */
    public static Bundle createArgumentsWithHint(String originContent, String shareContent, String content, boolean onlyForSelf, boolean onlineBook) {
        Bundle arguments = ChapterCommentDialog.createArguments(originContent, content, onlyForSelf, onlineBook);
        arguments.putString(ChapterCommentDialog.HINT_KEY, STR.isEmptyNull(shareContent) ? "" : shareContent);
        return arguments;
    }
    /**
     * Sets no book or chapter ID; the caller adds the book with putBookInfo and must put
     * CHAPTER_ID_KEY itself.
     */
    public static Bundle createArguments(String summary, String content, boolean onlyForSelf, boolean onlineBook) {
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_KEY, STR.isEmptyNull(content) ? "" : content);
        bundle.putString(SUMMARY_KEY, STR.isEmptyNull(summary) ? "" : summary);
        bundle.putBoolean(ONLY_FOR_SELF_KEY, onlyForSelf);
        bundle.putBoolean(ONLINE_BOOK_KEY, onlineBook);
        return bundle;
    }

    /**
     * The listener is attached before the request starts so that it receives every event for this
     * channel. On success or on a server error the dialog stays shown until the response is
     * handled.
     */
    private void postComment() {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                // 0: network error, 5: data received
                if (event == 0) {
                    APP.showToast(APP.getString(R.string.no_net_tip));
                } else if (event == 5) {
                    try {
                        JSONObject jsonObject = new JSONObject(obj.toString());
                        int code = jsonObject.optInt("code");
                        if (code == 0) {//成功
                        	// The success message depends on whether EditorSubmitState marks the
                        	// submission as submitted.
                        	if (EditorSubmitState.getInstance().isSubmitted()) {
								APP.showToast(R.string.editor_super_submit_success);
							} else {
								APP.showToast("章评发布成功");
							}
                            
                            // The result is parsed from the whole response text, while the
                            // broadcast carries only its body field.
                            final CommentResult result = CommentResult.fromJson(obj.toString());
                            Intent intent = new Intent();
                            intent.setAction("dj.action.topic.chap.comment.publish");
                            intent.putExtra("param_comment_book_id", getBookId(arguments));
                            // Sent as an int: a missing or non-numeric chapter ID gives -1 here,
                            // even though the request itself used the raw string.
                            intent.putExtra("param_comment_chap_id", getChapterIdInt(arguments));
                            intent.putExtra("param_comment_content", editorView.getViewEditText().getTextFormated().trim());
                            intent.putExtra("param_json", jsonObject.optString("body"));
                            PluginRely.sendLocalBroadcast(intent);
                            // Posted so that the callback runs on the UI thread, whatever thread
                            // delivers the HTTP event.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (submitCallback != null) {
                                        submitCallback.onResult(result);
                                    }
                                }
                            });

                            // dismiss also resets EditorSubmitState, so the submitted flag was
                            // read above, before this call.
                            dismiss();
                        } else if(code == 53007){
                            // For code 53007 the MineRely nickname flow runs with postComment as
                            // both runnables, so either outcome sends the request again with the
                            // editor's current text.
                            MineRely.changeNickName(activity,new Runnable() {
                                @Override
                                public void run() {
                                    postComment();
                                }
                            },new Runnable() {
                                @Override
                                public void run() {
                                    postComment();
                                }
                            });
                        } else {
                            // Any other code turns super submit back on and shows the server's msg
                            // text; the dialog stays open so the user can submit again.
                            EditorSubmitState.getInstance().setSuperSubmitAllowed(true);
                            PluginRely.showToast(jsonObject.optString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that cannot be parsed is handled like a server error: super
                        // submit is turned back on and a failure toast is shown.
                        EditorSubmitState.getInstance().setSuperSubmitAllowed(true);
                        PluginRely.showToast("提交失败");
                    }
                }
            }

        });


        // A submit type of 0 leaves taskId out of the request; for example, 3 adds taskId=3.
        int taskId = EditorSubmitState.getInstance().getSubmitType();
        Map<String, String> param = new HashMap<>();
        param.put("bid", getBookId(arguments));
        param.put(IdeaKeys.USR, PluginRely.getUserName());

        // addSignParam is called while the map holds only bid and usr; chapterId, content and
        // taskId are put afterwards.
        PluginRely.addSignParam(param);
        param.put(IdeaKeys.CHAPTER_ID, getChapterId(arguments));
        param.put(IdeaKeys.CONTENT, editorView.getViewEditText().getTextFormated().trim());

        if (taskId != 0) {
            param.put("taskId", taskId + "");
        }
        // Util.getUrledParamStr gets IdeaKeys.USR along with the map, and
        // PluginRely.appendURLParam then extends the resulting URL.
        String url = URL.URL_CHAP_COMMENT_ADD + Util.getUrledParamStr(param, IdeaKeys.USR);
        url = PluginRely.appendURLParam(url);

        LOG.I("GZGZ_VIDEO", "章评评论:" + url);
        httpChannel.getUrlString(url);

    }


    /**
     * Returns -1 for a null bundle, a missing or empty ID, or text that does not parse. For
     * example, "305" gives 305 and "12a" gives -1.
     */
    private int getChapterIdInt(Bundle mArguments) {
        int chapIdInt = -1;
        if(mArguments != null) {
            String chapterId = mArguments.getString(CHAPTER_ID_KEY,"");
            if(!TextUtils.isEmpty(chapterId)) {
                try{
                    chapIdInt = Integer.parseInt(chapterId);
                }catch (Exception e){
                    chapIdInt=-1;
                }
            }
        }
        return chapIdInt;
    }


    /**
     * Bundle.getString with a default returns "" both for an absent key and for an explicit null,
     * so the request never gets a null chapterId.
     */
    private String getChapterId(Bundle mArguments) {
        String chapterId = "";
        if(mArguments != null) {
            chapterId = mArguments.getString(CHAPTER_ID_KEY,"");
        }
        return chapterId;
    }

    /**
     * The same default rule as getChapterId applies, so bid is never null in the request map.
     */
    private String getBookId(Bundle mArguments) {
        String bookID = "";
        if(mArguments != null) {
            bookID = mArguments.getString(BOOK_ID_KEY,"");
        }
        return bookID;
    }

    /**
     * Does nothing when the bundle is null; the book name is later read by getBookName for the
     * editor's event setup.
     */
    public static void putBookInfo(Bundle bundle,String bookId,String bookName){
        if(bundle!=null){
            bundle.putString(BOOK_ID_KEY,bookId);
            bundle.putString(BOOK_NAME_KEY,bookName);
        }
    }

    /**
     * Gives submitNoteOrLogin the trimmed formatted text, the login-phone and bind-phone strings,
     * and three runnables: postComment on success, a no-network toast, and a submit-failure toast.
     */
    private void checkLoginAndSubmit() {
        AccountHelper.submitNoteOrLogin("chapComment", new Runnable() {
            @Override
            public void run() {
                postComment();
            }
        }, new Runnable() {
            @Override
            public void run() {
                APP.showToast(APP.getString(R.string.no_net_tip));
            }
        }, APP.getString(R.string.account_loginphone), APP.getString(R.string.account_bindphone),
                editorView.getViewEditText().getTextFormated().trim(), new Runnable() {
                    @Override
                    public void run() {
                        APP.showToast(APP.getString(R.string.editor_submit_fail));
                    }
                });
    }

    public boolean getOnlyForSelf(Bundle mArguments) {
        return mArguments == null ? ONLY_FOR_SELF_DEFAULT : mArguments.getBoolean(
                ChapterCommentDialog.ONLY_FOR_SELF_KEY, ONLY_FOR_SELF_DEFAULT);
    }

    /**
     * getSummary, getHint and getContent use getString without a default, so a missing key yields
     * null, unlike getBookName.
     */
    public String getSummary(Bundle mArguments) {
        return mArguments == null ? "" : mArguments.getString(ChapterCommentDialog.SUMMARY_KEY);
    }

    private String getBookName(Bundle mArguments) {
        return mArguments == null ? "" : mArguments.getString(BOOK_NAME_KEY,"");
    }

    /**
     * Defaults to true for a null bundle or a missing key.
     */
    public boolean isOnlineBook(Bundle mArguments) {
        return mArguments != null ? mArguments.getBoolean(ChapterCommentDialog.ONLINE_BOOK_KEY,
                true) : true;
    }

    public String getHint(Bundle mArguments) {
        return mArguments == null ? "" : mArguments.getString(ChapterCommentDialog.HINT_KEY);
    }

    public String getContent(Bundle mArguments) {
        return mArguments == null ? "" : mArguments.getString(ChapterCommentDialog.CONTENT_KEY);
    }

    /**
     * Does nothing unless the activity is an ActivityBase. The listener is set before showDialog,
     * and failRun runs only when the alert reports event 11.
     */
    public void showAlertDialog(String strMsg, String strTitle, int type, final Runnable failRun) {
        if (activity != null && activity instanceof ActivityBase) {
            ((ActivityBase) activity).getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int msg, Object obj) {
                    if (failRun != null && msg == 11) {
                        failRun.run();
                    }
                }
            });
            ((ActivityBase) activity).getAlertDialogController().showDialog(activity, strTitle, strMsg, type);
        }
    }

    /**
     * Every close path runs through here: the close icon, the back key, the editor's hide and a
     * successful post. Each one detaches the editor's layout listener and clears the shared submit
     * state.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(editorView != null) {
            editorView.removeLayoutListener();
        }
        EditorSubmitState.getInstance().reset();
    }

    /**
     * Logs the close event before dismissing; the back key and the editor's hide also come here.
     */
    private void onCloseClicked() {
        BEvent.event("idear_close");
        dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        resetUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touchHandled = false;
        resetUserInteraction();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        resetUserInteraction();
        return super.dispatchTrackballEvent(event);
    }

    /**
     * Runs on the first show, after the constructor has created the views. It reads the summary,
     * hint and content from the arguments; the hint and content may be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams;
        if (getWindow() != null) {
            layoutParams = getWindow().getAttributes();
            layoutParams.flags |= 0x10100;
            getWindow().setAttributes(layoutParams);
        }

        summaryText = getSummary(arguments);
        hintText = getHint(arguments);
        contentText = getContent(arguments);

        // The same value 9 is also passed to initBEvent below.
        editorView.initHalfControlBar(9,200,editorInteractListener);
        editorView.setUIListener(new ZyEditorHelper.IUIListener() {
            @Override
            public void show(int height, int topTypeTabSelected) {

            }

            @Override
            public void hide() {
                // When the editor hides, the dialog closes just as it does from the close icon.
                onCloseClicked();
            }
        });
        editorView.setEditTextHintAndText(contentText,hintText);
        editorView.initBEvent(getBookId(arguments),getBookName(arguments),9);
        editorView.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and goes through onCloseClicked, so the dialog is dismissed
        // rather than cancelled and the cancel listener set in show does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCloseClicked();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * pauseEditor and resumeEditor pass the host's lifecycle on to the editor; editorView exists
     * from construction on.
     */
    public void pauseEditor() {
        editorView.onPause();
    }

    public void resumeEditor() {
        editorView.onResume();
    }

    /**
     * Read inside the dismiss listener set in show, so it takes effect if set any time before the
     * dialog closes.
     */
    public void setDismissListener(DismissCallback dismissCallback) {
        this.dismissCallbackHolder = dismissCallback;
    }

    /**
     * Replaces the callback given to the constructor; it is read only when a successful response
     * arrives.
     */
    public void setSubmitCallback(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    public void onMultiWindowChanged(boolean mIsInMultiWindowMode) {
        editorView.onMultiWindowModeChanged(mIsInMultiWindowMode);
    }


    @Override
    public void show() {
        // The window attributes are applied only when the dialog is not yet showing; -1 is
        // MATCH_PARENT for both width and height.
        if (!isShowing()) {
            WindowManager.LayoutParams layoutParams;
            layoutParams = getWindow().getAttributes();
            layoutParams.height = -1;
            layoutParams.width = -1;
            layoutParams.gravity = gravity;
            getWindow().setAttributes(layoutParams);
            if (windowAnimation != 0) {
                getWindow().setWindowAnimations(windowAnimation);
            }
        }
        // The cancel and dismiss listeners are set again on every call, each replacing the
        // previous one.
        setOnCancelListener(new OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                if(activity != null && activity instanceof Activity_BookBrowser_TXT){
                    SystemBarUtil.closeNavigationBar(activity);
                }

            }
        });
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dismissCallbackHolder != null){
                    dismissCallbackHolder.onDismiss();
                }
                if(activity != null && activity instanceof Activity_BookBrowser_TXT){
                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });
        // Exceptions from super.show are caught and printed, so a failed show does not reach the
        // caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
