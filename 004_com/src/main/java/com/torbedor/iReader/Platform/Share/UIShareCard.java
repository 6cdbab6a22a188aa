/*
 * Builds and shows a bottom dialog that previews a book excerpt, idea or comment as shareable
 * cards, then hands the chosen card to UIShare. The constructor inflates the layout, reads the
 * Bundle made by buildArguments, and creates four styled pages, or one for comments. Each page is
 * filled with user info, idea, digest, book info, cover and QR code. The cover comes from cache or
 * a download and is pushed to the pages on the UI thread. Ideas flagged for review are posted to
 * the server first, and the card is shown only after the result.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dj.muxiang.R;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.Platform.SharePageBackground;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.QRcodeUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Field state is shared with the package-private helpers for guide, cancel and dismiss, which read
 * activity, viewPager, shareViews, rootLayout, shareBtnLayout and mIdeaPassed directly.
 */
public class UIShareCard extends Dialog implements ShareTabView.OnPageTap
{
    /**
     * Bundle keys written by buildArguments and read by readArguments and the share button; args
     * is also passed whole to ShareUtil.getReqFromBundle.
     */
    public static final String KEY_TITLE = "Title";

    public static final String KEY_BOOK_NAME = "BookName";

    public static final String KEY_BOOK_ID = "BookId";

    public static final String KEY_CHAPTER_ID = "ChapterId";

    public static final String KEY_IDEA = "Idea";

    public static final String KEY_DIGEST = "Digest";

    public static final String KEY_AUTHOR = "Author";

    public static final String KEY_BOOK_URL = "BookUrl";

    public static final String KEY_IMAGE_URL = "ImageUrl";

    public static final String KEY_IMAGE_PATH = "ImagePath";

    public static final String KEY_VOTE_NUM = "VoteNum";

    public static final String KEY_IDEA_TYPE = "IdeaType";

    // 笔记审核通过
    private static final int NOTE_CHECK_PASS = 1;

    /**
     * Package-private so the cancel, dismiss and guide helpers can reach the host activity.
     */
    Activity                                activity;
    private String                          author;
    private String                          bookName;
    private String                          bookId;
    /**
     * Destination of the full-size share image, taken from the request made in buildShareRequest;
     * it is empty until then, so applyCover writes no file before a share request exists.
     */
    private String                          savePath;
    private String                          idea;
    private String                          digest;
    /**
     * Created once by createQrBitmap and then reused for every page.
     */
    private Bitmap                          qrCodeBitmap;
    private String                          imageUrl;
    private String                          imagePath;
    private Bundle                          args;
    private int                             animationRes;
    private int                             gravity;
    ViewPager                               viewPager;
    private ShareTabView                    tabView;
    private TextView                        cancelButton;
    private TextView                        shareButton;
    /**
     * Rich-text form of idea parsed from HTML; while it is null, fillIdea shows idea as plain
     * text.
     */
    private CharSequence                    ideaSpanned;
    private ShareAdapter                    adapter;
    /**
     * Off-screen full-size page, rebuilt by each buildShareRequest call; applyCover renders it
     * into savePath.
     */
    private SharePageView                   bookSharePage;
    private ShareContentType                contentType;
    private boolean                         nightMode;
    private int                             ideaType;
    private int                             shareMode;
    /**
     * Idea text held back until the server review passes; it is set only for idea cards whose idea
     * type is 2.
     */
    private String                          checkedIdea;
    /**
     * Preview pages in pager order; for idea cards the index equals the page type 0 to 3, and
     * comment cards have a single page of type 2.
     */
    List<View>                              shareViews;
    FrameLayout                             rootLayout;
    LinearLayout                            shareBtnLayout;
    private ShareManager                    shareManager;
    // 图片下载完成
    private boolean                         imageReady = true;

    /**
     * Everything is built eagerly: initView reads args, creates and fills the pages and starts the
     * cover load, so args and contentType must be assigned before it runs.
     */
    public UIShareCard(Activity activity, int mode, ShareManager manager, Bundle data, ShareContentType shareType)
    {
        super(activity, R.style.DialogYesDimEnabled);
        this.activity = activity;
        animationRes = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        shareMode = mode;
        shareManager = manager;
        args = data;
        contentType = shareType;
        initView(activity);
    }

    private void fillPage(final SharePageView pageView, boolean nightMode, int type)
    {
        if (pageView == null) return;
        // Comment cards show a star rating in place of the user line; other cards show the user's
        // name and the server date.
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT)
        {
            setupCommentView(pageView, args.getInt(KEY_VOTE_NUM));
        } else
        {
            // Uses server time, not the device clock, to date the card.
            String date = Util.getDateStr(new Date(Util.getServerTime()));
            String mUserName;
            // 用户昵称，没有时用用户名
            if (!TextUtils.isEmpty(Account.getInstance().getNickName()))
            {
                mUserName = Account.getInstance().getNickName();
            } else if (!TextUtils.isEmpty(Account.getInstance().getUserName()))
            {
                mUserName = Account.getInstance().getUserName();
            } else
            {
                // Name order is nickname, then user name, then the literal "我". The suffix depends
                // on whether idea is set, so an idea card awaiting review uses the excerpt suffix
                // until the check passes and refreshPages re-fills it.
                mUserName = "我";
            }
            mUserName += (TextUtils.isEmpty(idea) ? "的摘录" : "的读书手札");

            String userCover = Account.getInstance().getUserAvatar();
            // 用户信息
            fillUserInfo(pageView, userCover, mUserName, date);
        }
        // 填充想法
        fillIdea(pageView, type);
        // 摘要
        setPageDigest(pageView, digest);
        // 书名，作者名
        setBookInfo(pageView, bookName, author);
        // 二维码填充
        setupQrCode(pageView, type);
    }

    private void setupQrCode(SharePageView pageView, int type)
    {
        if (pageView == null) return;
        // flat is true only when night mode is off and the page is type 3.
        boolean flat = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight && type == 3;
        bindQrCode((ImageView) pageView.findViewById(R.id.id_iv_qr_code), type, flat);
    }

    private void fillUserInfo(SharePageView pageView, String userCover, String userName, String date)
    {
        if (pageView == null) return;
        // The user line and the digest view are toggled in opposite ways here and in
        // setupCommentView; setPageDigest, which fillPage calls later, decides the digest's final
        // visibility.
        pageView.digestView.setVisibility(View.GONE);
        pageView.userInfoLayout.setVisibility(View.VISIBLE);
        MultiShapeView img = (MultiShapeView) pageView.findViewById(R.id.id_user_cover);
        Util.setCover(img, userCover);
        ((TextView) pageView.findViewById(R.id.id_user_name)).setText(userName);
        TextView tv = (TextView) pageView.findViewById(R.id.id_share_time);
        tv.setText(date);
    }

    private void setupCommentView(SharePageView pageView, int voteNum)
    {
        if (pageView == null) return;
        // comment, change user info
        pageView.userInfoLayout.setVisibility(View.GONE);
        pageView.digestView.setVisibility(View.VISIBLE);
        StarView mShareStar = (StarView) pageView.findViewById(R.id.id_share_comment);
        // Rates on a 5-star scale; voteNum comes from args and reads 0 when the key is absent.
        mShareStar.setRating(5.0f, voteNum);
    }

    /**
     * Re-fills every preview page from the current fields after a review result changes idea;
     * cover bitmaps set earlier by applyCover are left as they are.
     */
    private void refreshPages(boolean mNight)
    {
        if (TextUtils.isEmpty(imagePath))
        {
            // Same cache-name rule as loadCover: with imageUrl empty and bookId "123", the hash of
            // "book_123" is appended to the cache dir.
            imagePath = PATH.getCacheDir() + (TextUtils.isEmpty(imageUrl) ? "book_" + bookId : imageUrl).hashCode();
        }
        for (int i = 0; i < shareViews.size(); i++)
        {
            fillPage((SharePageView) shareViews.get(i), nightMode, i);
        }
    }

    /**
     * 封面下载
     */
    private void loadCover()
    {
        // Returns early when there are no pages, since applyCover iterates over shareViews.
        if (shareViews == null || shareViews.size() < 1) return;
        if (TextUtils.isEmpty(imagePath))
        {
            // When no cover path was passed, the cache file name comes from the cover URL's hash,
            // or from the book id when there is no URL, so the same cover maps to the same file
            // on later opens.
            imagePath = PATH.getCacheDir() + (TextUtils.isEmpty(imageUrl) ? "book_" + bookId : imageUrl).hashCode();
        }
        // A cached cover is applied at once with toFile false; otherwise it is downloaded straight
        // into imagePath, the file applyCover later loads.
        if (!FILE.isExist(imagePath))
        {
            String url = this.imageUrl;
            boolean urlEmpty = STR.isEmpty(url);
            boolean idsEmpty = STR.isEmpty(bookId);
            // 没有封面地址时按书籍ID下载
            if (urlEmpty && !idsEmpty)
            {
                // With no cover URL but a book id, the cover is fetched by id; when both are
                // empty, url stays empty and is still passed to getUrlFile.
                url = URL.URL_COVER_DOWNLOAD + bookId;
                url = URL.appendURLParam(url);
            }
            HttpChannel http = new HttpChannel();
            http.setOnHttpEventListener(new OnHttpEventListener()
            {
                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int msgID, Object obj)
                {
                    // Message ids 0 and 7 both apply the cover with toFile true, and applyCover
                    // falls back to the default cover if the file still cannot be loaded; other
                    // ids are ignored.
                    switch (msgID)
                    {
                        case 0:
                            applyCover(true, false);
                            break;
                        case 7:
                            applyCover(true, false);
                            break;
                        default:
                            break;
                    }
                }
            });
            http.getUrlFile(url, imagePath);
        } else
        {
            applyCover(false, false);
        }
    }

    /**
     * @param toFile 是否要保存到文件
     * @param thumb  只更新分享大图，不更新预览页
     */
    private void applyCover(final boolean toFile, final boolean thumb)
    {
        // All view work is posted to the UI thread, so callers such as the download listener can
        // call this from any thread.
        IreaderApplication.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // imageReady is reset on every call and ends up false only when the cover file
                // could not be loaded and the default cover is used instead.
                imageReady = true;// 图片下载完成
                Bitmap bmp = VolleyLoader.getInstance().get(imagePath, 0, 0);
                if (bmp == null)// 图未加载完
                {
                    imageReady = false;
                    final Bitmap defBmp = VolleyLoader.getInstance().get(getContext(), R.drawable.img_book_cover_default);
                    bmp = defBmp;
                }
                // When thumb is false, each preview page gets the cover and a background
                // thumbnail, with its index passed as the page type.
                if (!thumb)// 更新预览页封面
                {
                    for (int i = 0, count = shareViews.size(); i < count; i++)
                    {
                        MultiShapeView bookCover = (MultiShapeView) shareViews.get(i).findViewById(R.id.id_book);
                        bookCover.setBitmap(bmp);
                        loadThumbnail(((SharePageView) shareViews.get(i)).getBackground(), imagePath, i);
                    }
                }
                // The share page exists only after buildShareRequest; its thumbnail type is the
                // pager's current item, the style it was built with.
                if (bookSharePage != null)
                {
                    MultiShapeView bookCover = (MultiShapeView) bookSharePage.findViewById(R.id.id_book);
                    bookCover.setBitmap(bmp);
                    loadThumbnail(bookSharePage.getBackground(), imagePath, viewPager.getCurrentItem());
                    // Only a finished download, which passes toFile true, renders the share page
                    // and compresses it into savePath, so an image made before the real cover
                    // arrived is replaced.
                    if (toFile && !TextUtils.isEmpty(savePath))
                    {
                        Bitmap bookShareBitmap = BM.getPicture(bookSharePage);
                        BM.compress(bookShareBitmap, savePath);
                    }
                }
            }
        });
    }

    private void setPageDigest(SharePageView pageView, String digest)
    {
        if (pageView == null) return;
        if (!TextUtils.isEmpty(digest))
        {
            pageView.digestView.setVisibility(View.VISIBLE);
            pageView.digestView.setText(digest);
        } else
        {
            pageView.digestView.setVisibility(View.GONE);
        }
    }

    private void setBookInfo(SharePageView pageView, String bookName, String author)
    {
        if (pageView == null) return;
        ((TextView) pageView.findViewById(R.id.id_book_name)).setText(bookName);
        ((TextView) pageView.findViewById(R.id.id_book_author)).setText(author);
    }

    /**
     * Actually displays the card, unlike show(), which hands the card to the ShareManager. Comment
     * cards skip this dialog and open the UIShare sheet. Other cards size the window full screen
     * at the bottom with the menu animation and attach listeners, and they may wait for a note
     * review before showing.
     */
    final void showDialog()
    {
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT)
        {
            // Comment cards have one page and a hidden rootLayout, so that page is shared
            // directly.
            if (shareViews == null || shareViews.size() < 1) return;
            UIShare uiShare = new UIShare(activity);
            uiShare.setShareData(shareViews.get(0), buildShareRequest());
            uiShare.show();
        } else
        {
            // Window setup and the delayed guide are queued only when the dialog is not already
            // visible.
            if (!isShowing())
            {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.height = WindowManager.LayoutParams.MATCH_PARENT;
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.gravity = gravity;
                getWindow().setAttributes(wl);
                if (animationRes != 0)
                {
                    getWindow().setWindowAnimations(animationRes);
                }
                // The guide runs 250 ms later and does nothing if the dialog is not showing by
                // then, for example while a review is pending.
                if (contentType == ShareContentType.SHARE_TYPE_IDEA)
                    viewPager.postDelayed(new UIShareCard$GuideRunnable(this), 250);
            }
            setOnCancelListener(new UIShareCard$CancelListener(this));
            setOnDismissListener(new UIShareCard$DismissListener(this));
            // Two-pass review gate: the first call, with notePending false, sends checkNote, shows
            // a blank progress dialog and returns without showing. After a result, notePending is
            // still true, so a later call hides the progress and falls through to super.show().
            if (mIdeaPassed && !TextUtils.isEmpty(checkedIdea))
            {
                if (!notePending)
                {
                    checkNote();
                    APP.showProgressDialog(""); // 审核不显示文字
                    return;
                } else APP.hideProgressDialog();
            }
            // super.show() bypasses the overridden show(), which routes to the ShareManager.
            APP.hideProgressDialog();
            super.show();
        }
    }

    /**
     * Copies args into fields; a missing string key reads as null and a missing int as 0.
     */
    private void readArguments()
    {
        bookId = args.getString(KEY_BOOK_ID);
        idea = args.getString(KEY_IDEA);
        imagePath = args.getString(KEY_IMAGE_PATH);
        digest = args.getString(KEY_DIGEST);
        bookName = args.getString(KEY_BOOK_NAME);
        imageUrl = args.getString(KEY_IMAGE_URL);
        author = args.getString(KEY_AUTHOR);
        ideaType = args.getInt(KEY_IDEA_TYPE);
        // idea is always cleared for idea cards, so pages first render without it. Only idea type
        // 2 keeps the text in checkedIdea and turns on the review gate, and onNoteCheckResult
        // restores it when the server passes it. Any other idea type leaves the idea off the card.
        if (ShareContentType.SHARE_TYPE_IDEA == contentType)
        {
            if (2 == ideaType)
            {
                checkedIdea = idea;
                mIdeaPassed = true;
            }
            idea = "";
        } else if (ShareContentType.SHARE_TYPE_COMMENT == contentType && !STR.isEmptyNull(idea))
        {
            // Comment text is HTML and is parsed once here for the pages.
            ideaSpanned = ZyEditorHelper.fromHtml(idea);
        }
    }

    /**
     * Package-private: the guide reads it and shows the private-note toast only when it is false.
     */
    boolean         mIdeaPassed              = false;  // 笔记需送审后分享
    /**
     * True only while a review request is in flight; during that time the share button shows a
     * toast instead of opening UIShare.
     */
    private boolean mNoteChecking            = false;      // 正在审核笔记
    /**
     * Set when a review is sent and cleared only on failure, so after a result the next showDialog
     * call goes straight to showing.
     */
    private boolean notePending              = false;      // 等待笔记结果

    /**
     * On any review failure it hides the progress, shows a toast and closes the card through
     * dismiss() if visible; clearing notePending means a later showDialog call sends the review
     * again.
     */
    private void onNoteCheckFail()
    {
        IreaderApplication.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                notePending = false;
                APP.hideProgressDialog();
                PluginRely.showToast(R.string.share_note_check_fail);
                if (isShowing()) dismiss();
            }
        });
    }

    /**
     * Applies the verdict on the UI thread. Result 1 restores checkedIdea as idea; anything else
     * leaves idea empty and shows a not-passed toast. The pages are re-filled and the adapter
     * notified before show() hands the card back to the ShareManager.
     */
    private void onNoteCheckResult(final int result)
    {
        IreaderApplication.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean pass = (result == NOTE_CHECK_PASS);
                idea = pass ? checkedIdea : "";
                if (!STR.isEmptyNull(idea))
                {
                    ideaSpanned = ZyEditorHelper.fromHtml(idea);
                }
                // 每个分享页都要刷新
                refreshPages(false);
                adapter.notifyDataSetChanged();
                if (!pass)
                {
                    APP.showToast(R.string.share_note_check_not_pass);
                }
                show();
            }
        });
    }

    /**
     * The QR content is the share base URL, with a book path and query added only for a real id.
     * bookId "42" gives base + "/share/42?shareUsr=<user
     * name>&isCode=1&logCa=share_show&p2=<CUSTOMER_ID>", while an empty id or "0" encodes the bare
     * base URL.
     */
    private void bindQrCode(ImageView imageView, int type, boolean flat)
    {
        StringBuilder urlSB = new StringBuilder(URL.URL_SHARE_BASE);
        if (!TextUtils.isEmpty(bookId) && !bookId.equals("0"))
        {
            urlSB.append("/share/").append(bookId);
            urlSB.append("?").append("shareUsr=").append(Account.getInstance().getUserName()).append("&isCode=1").append("&logCa=share_show");
            // p2 渠道号
            urlSB.append("&").append("p2=").append(Device.CUSTOMER_ID);
        }
        String value = urlSB.toString();
        // The cache name comes from the hash of the full QR content plus "_dr", so each distinct
        // URL gets its own file name.
        String path = PATH.getCacheDir() + value.hashCode() + "_dr";
        int padding = Util.dipToPixel(getContext(), 1);
        imageView.setPadding(padding, padding, padding - 1, padding);
        imageView.setBackgroundColor(getContext().getResources().getColor(R.color.fcfcfc));
        // Because createQrBitmap keeps the first bitmap, every page and the share page reuse the
        // QR code from the first successful call.
        imageView.setImageBitmap(createQrBitmap(value, path, type));
    }

    /**
     * Sends checkedIdea for server review as a signed, URL-encoded body; mNoteChecking blocks the
     * share button, and notePending records that a review was sent.
     */
    private void checkNote()
    {
        mNoteChecking = true;
        notePending = true;
        String url = URL.URL_SHARE_NOTE_CHECK;
        url = URL.appendURLParam(url);

        ArrayMap<String, String> paramMap = new ArrayMap<>();
        paramMap.put("content", checkedIdea);
        // Signing works on paramMap before buildQuery encodes it.
        AccountHandler.signWithHash(paramMap);

        PluginRely.IPluginHttpListener checkListener = new PluginRely.IPluginHttpListener()
        {

            @Override
            public <T> void onHttpEvent(int what, Object data, Object... params)
            {
                // Any callback ends the in-flight state, whatever its outcome.
                mNoteChecking = false;
                switch (what)
                {
                    // Event 0 counts as failure, and event 5 is parsed as a JSON string; other
                    // events only clear mNoteChecking.
                    case 0:

                        onNoteCheckFail();
                        break;

                    case 5:
                        if (data == null || !(data instanceof String))
                        {
                            onNoteCheckFail();
                            return;
                        }

                        final JSONObject jsonObject = JSON.parseObject((String) data);

                        // A null parse result returns without calling either handler, while a
                        // non-string payload or a non-zero code goes to onNoteCheckFail.
                        if (jsonObject == null) return;
                        int code = jsonObject.getIntValue("code");
                        if (code != 0)
                        {
                            onNoteCheckFail();
                            return;
                        }
                        // body is the verdict, which onNoteCheckResult compares with
                        // NOTE_CHECK_PASS.
                        final int result = jsonObject.getIntValue("body");
                        onNoteCheckResult(result);
                }
            }
        };

        try
        {
            PluginRely.postUrlString(false, url, checkListener, null, buildQuery(paramMap));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // An encoding error is reported as a failed check, so the progress dialog is hidden
            // and the card closed.
            onNoteCheckFail();
        }
    }

    /**
     * Only page type 2, or any page of a comment card, gets a background thumbnail. It is made
     * from the cached cover, or from a bundled default icon when the cover cannot be loaded, by
     * ThumbnailHelper.createThumbnail with arguments 30, 40 and 5.
     */
    private void loadThumbnail(final SharePageBackground listener, String path,  int type)
    {
    	if (type == 2 || contentType == ShareContentType.SHARE_TYPE_COMMENT)
    	{    		
    		Bitmap bitmap = VolleyLoader.getInstance().get(path, 0, 0);
    		if (bitmap == null)
    		{
    			bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_book_default_cover_icon);
    		}
    		// The thumbnail is built on the calling thread; only setThumbnail is posted to the UI
    		// thread, and it is skipped if the listener or the thumbnail is null.
    		final Bitmap thumb = com.torbedor.iReader.widget.ThumbnailHelper.createThumbnail(bitmap, 30, 40, 5);
    		Runnable action = new Runnable() {
    			
    			@Override
    			public void run() {
    				if (listener != null && thumb != null)
    					listener.setThumbnail(thumb);
    			}
    		};
            IreaderApplication.getInstance().runOnUiThread(action);
    	}
    }

    /**
     * Order matters: contentType is defaulted before readArguments branches on it, and listeners
     * are bound before getShareViews builds and fills the pages and starts the cover load.
     */
    private void initView(Context context)
    {
        FrameLayout contentLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.share_card, null);
        setContentView(contentLayout);
        rootLayout = contentLayout;
        shareBtnLayout = (LinearLayout) contentLayout.findViewById(R.id.share_btn_layout);
        tabView = (ShareTabView) contentLayout.findViewById(R.id.share_book_tabhost);
        cancelButton = (TextView) contentLayout.findViewById(R.id.tv_cancel);
        shareButton = (TextView) contentLayout.findViewById(R.id.tv_share);
        viewPager = (ViewPager) contentLayout.findViewById(R.id.share_book_viewpager);
        // Keeps all four style pages alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(4);
        // Night mode is read once here; the pages are not rebuilt if it changes while the card
        // exists.
        nightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        View shadowView = contentLayout.findViewById(R.id.view_shadow);
        shadowView.setVisibility(nightMode ? View.GONE : View.VISIBLE);
        if (contentType == null)
        {
            contentType = ShareContentType.SHARE_TYPE_IDEA;
        } else if (contentType == ShareContentType.SHARE_TYPE_COMMENT)
        {
            // Comment cards never show this dialog's content, since showDialog opens UIShare
            // directly.
            rootLayout.setVisibility(View.GONE);
            // comment share card use internal popup share dialog
        }
        readArguments();
        bindListeners();
        adapter = new ShareAdapter(getShareViews());
        viewPager.setAdapter(adapter);
    }

    private void bindListeners()
    {
        tabView.setOnPageTapListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "cancel_share";
                data.block_type = "window";
                data.block_name = "划线主题弹窗";
                Util.clickEvent(data);
                dismiss();
                // recycle() runs after the dismissal has been routed to the ShareManager.
                Share.getInstance().recycle();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "card_share";
                data.block_type = "window";
                data.block_name = "划线主题弹窗";
                Util.clickEvent(data);
                if (mNoteChecking)
                {
                    APP.showToast(R.string.share_note_is_checking);
                } else
                {
                    UIShare uiShare = new UIShare(activity);
                    // buildShareRequest renders a fresh full-size page in the current style, so
                    // the shared image matches the page in view.
                    uiShare.setShareData(null, buildShareRequest());
                    uiShare.show();
                    uiShare.setOnShareListener(new UIShare.OnShareListener()
                    {
                        @Override
                        public void onPageTap(int icon)
                        {
                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = bookName;
                            data.page_key = bookId;
                            data.cli_res_type = "share";
                            data.block_type = "window";
                            data.block_name = "分享弹窗";
                            SimpleArrayMap extMaps = new ArrayMap<>();
                            extMaps.put("share_type", ShareUtil.getShareType(icon));
                            data.ext = extMaps;
                            Util.clickEvent(data);
                            // Picking a share target closes the card, while cancelling the sheet
                            // only logs.
                            dismiss();
                        }

                        @Override
                        public void onCancel()
                        {
                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = bookName;
                            data.page_key = bookId;
                            data.cli_res_type = "cancel_share";
                            data.block_type = "window";
                            data.block_name = "分享弹窗";
                            Util.clickEvent(data);
                        }
                    });
                    ArrayMap<String, String> map = new ArrayMap<>();
                    String chapterId = args.getString(KEY_CHAPTER_ID);
                    map.put("bid", TextUtils.isEmpty(bookId) ? "" : bookId);
                    map.put("cid", TextUtils.isEmpty(chapterId) ? "" : chapterId);
                    // type is "pic" for comments; otherwise it is "shuzhai" when idea is empty and
                    // "xiangfa" when set, so an idea card still under review or not passed reports
                    // "shuzhai".
                    if (contentType != null && contentType == ShareContentType.SHARE_TYPE_COMMENT)
                        map.put("type", "pic");
                    else map.put("type", TextUtils.isEmpty(idea) ? "shuzhai" : "xiangfa");
                    // tpl_id is the pager index, which for idea cards is also the page style type.
                    map.put("tpl_id", String.valueOf(viewPager.getCurrentItem()));
                    BEvent.event("cpl_share", map);
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "line_theme";
                data.cli_res_id = String.valueOf(position);
                data.cli_res_name = "style-" + position;
                Util.clickEvent(data);
                // Keeps the tab strip in step with swipes; onTabSelected handles the other
                // direction.
                tabView.selectTab(position);
            }
        });
    }

    /**
     * A null passed to the constructor is treated as SHARE_TYPE_IDEA; only SHARE_TYPE_COMMENT
     * switches to the single-page flow.
     */
    public enum ShareContentType
    {
        SHARE_TYPE_IDEA, SHARE_TYPE_COMMENT
    }

    /**
     * Packs share data into the Bundle that readArguments expects; null or empty strings are
     * stored as "", except chapterId, which is stored as given and may be null.
     */
    public static Bundle buildArguments(String title, String bookName, String bookId, String chapterId, String idea, String digest, String author, String bookUrl, String imageUrl, String imagePath, int voteNum, int ideaType)
    {
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, STR.isEmptyNull(title) ? "" : title);
        b.putString(KEY_BOOK_NAME, STR.isEmptyNull(bookName) ? "" : bookName);
        b.putString(KEY_BOOK_ID, STR.isEmptyNull(bookId) ? "" : bookId);
        b.putString(KEY_CHAPTER_ID, chapterId);
        b.putString(KEY_IDEA, STR.isEmptyNull(idea) ? "" : idea);
        b.putString(KEY_DIGEST, STR.isEmptyNull(digest) ? "" : digest);
        b.putString(KEY_AUTHOR, STR.isEmptyNull(author) ? "" : author);
        b.putString(KEY_BOOK_URL, STR.isEmptyNull(bookUrl) ? "" : bookUrl);
        b.putString(KEY_IMAGE_URL, STR.isEmptyNull(imageUrl) ? "" : imageUrl);
        b.putString(KEY_IMAGE_PATH, STR.isEmptyNull(imagePath) ? "" : imagePath);
        b.putInt(KEY_VOTE_NUM, voteNum);
        b.putInt(KEY_IDEA_TYPE, ideaType);
        return b;
    }

    /**
     * 构建 查询字符串
     *
     * @param vars
     * @return
     */
    private static String               buildQuery(Map<String, String> vars)
    {
        // Joins the pairs as key=value with URL-encoded values and trims the trailing &. {content:
        // "a b", sign: ""} gives "content=a+b", since pairs with an empty key or value are
        // dropped, and an empty map gives "". The one-argument URLEncoder.encode uses the platform
        // default charset.
        int bufCapacity = 10;
        StringBuilder buffer = new StringBuilder(bufCapacity);

        buffer.setLength(0);
        for (Map.Entry<?, ?> entry : vars.entrySet())
        {
            if (entry == null)
                continue;
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                continue;
            buffer.append(entry.getKey() + "=" + URLEncoder.encode((String) entry.getValue()) + "&");
        }

        String query = buffer.toString();
        if (query.length() < 1)
        {
            return "";
        } else
        {
            return query.substring(0, query.length() - 1);
        }
    }

    /**
     * An empty idea hides the whole idea block; otherwise the parsed rich text is preferred over
     * the raw string, and type-3 pages get 6.6 dp of bottom padding under the text.
     */
    private void fillIdea(SharePageView view, int type)
    {
        if (view != null)
        {
            DashTextView idea_view = (DashTextView) view.findViewById(R.id.id_book_idea);
            if (STR.isEmptyNull(idea))
            {
                view.ideaLayout.setVisibility(View.GONE);
            } else
            {
                if (ideaSpanned == null)
                    idea_view.setText(idea);
                else
                    idea_view.setText(SpannableStringBuilder.valueOf(ideaSpanned));
                if (type == 3)
                {
                    idea_view.setPadding(0, 0, 0, Util.dipToPixel(getContext(), 6.6f));
                }
                // 虚线
                view.ideaLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Forwards to the host activity's onUserInteraction; the dispatch overrides call it because
     * input sent to this dialog's window does not pass through the activity.
     */
    private void onUserInteraction()
    {
        activity.onUserInteraction();
    }

    /**
     * Generates a 50 dp square QR code in the card colours with low error correction. The result
     * is kept for the card's lifetime, so url and path matter only on the first successful call. A
     * failure is printed and leaves the field null, so this returns null and tries again on the
     * next call.
     */
    private Bitmap createQrBitmap(String url, String path, final int type)
    {
        if (qrCodeBitmap == null)
        {
            try
            {
                int size = Util.dipToPixel(getContext(), 50);
                qrCodeBitmap = QRcodeUtil.generateQRImage(url, size, size, getContext().getResources().getColor(R.color.fcfcfc), getContext().getResources().getColor(R.color.item_h1_text_color), null, path, ErrorCorrectionLevel.L);
            } catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return qrCodeBitmap;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        onUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        onUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        onUserInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    /**
     * Moves the pager one page at a time toward the tapped tab instead of jumping. From item 1 to
     * tab 3, skips is 2 and it takes two forward steps; from item 3 to tab 0, skips is -3 and it
     * takes three backward steps. The modulo assumes four pages.
     */
    @Override
    public void onTabSelected(int pageIdx)
    {
        int skips = pageIdx - (viewPager.getCurrentItem() % 4);
        for (int i = 0, count = (skips > 0 ? skips : -skips); i < count; i++)
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + ((skips > 0) ? 1 : -1));
        }
    }

    /**
     * Builds the pages on the first call and returns the same list afterwards. Idea cards get four
     * pages typed 0 to 3; comment cards get one page typed 2 with its scroll-area padding removed.
     * The pages are filled before loadCover runs, which needs the list populated.
     */
    public List<View> getShareViews()
    {
        if (shareViews == null)
        {
            shareViews = new ArrayList<View>();
            int pageCount = (this.contentType == ShareContentType.SHARE_TYPE_COMMENT) ? 1 : 4;
            for (int i = 0; i < pageCount; i++)
            {
                SharePageView pageView = new SharePageView(activity);
                int outPageType = i;
                if (this.contentType == ShareContentType.SHARE_TYPE_COMMENT)
                {
                    outPageType = 2;
                }
                pageView.setup(false, this.contentType == ShareContentType.SHARE_TYPE_COMMENT, nightMode, outPageType);
                if (this.contentType == ShareContentType.SHARE_TYPE_COMMENT)
                    pageView.findViewById(R.id.share_book_scroll_layout).setPadding(0, 0, 0, 0);
                fillPage(pageView, nightMode, outPageType);
                shareViews.add(pageView);
            }
            // 读取图片
            loadCover();
        }
        return shareViews;
    }

    /**
     * Builds a new off-screen page on each call, in day mode and the current style, or type 2 for
     * comments, and fills it. applyCover(false, true) then updates only this page's cover. The
     * request's mImageURL becomes savePath, so a later cover download renders the finished page
     * into that file.
     */
    public MessageReqNote buildShareRequest()
    {
        bookSharePage = new SharePageView(getContext());
        int outPageType = viewPager.getCurrentItem();
        if (this.contentType == ShareContentType.SHARE_TYPE_COMMENT)
        {
            outPageType = 2;
        }
        bookSharePage.setup(true, this.contentType == ShareContentType.SHARE_TYPE_COMMENT, false, outPageType);
        fillPage(bookSharePage, false, outPageType);
        applyCover(false, true);
        MessageReqNote shareReq = ShareUtil.getReqFromBundle(bookSharePage, args);
        savePath = shareReq.mImageURL;
        return shareReq;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Performs the real Dialog close, for callers such as the ShareManager, since dismiss() is
     * redirected.
     */
    final void superDismiss()
    {
        super.dismiss();
    }

    @Override
    public void show()
    {
        // Showing goes through the ShareManager instead of Dialog.show; showDialog calls
        // super.show() when it finally displays the card.
        shareManager.showCard(this);
    }

    @Override
    public void dismiss()
    {
        // Dismissal is also routed through the ShareManager; the cancel and dismiss listeners are
        // attached in showDialog.
        shareManager.dismissCard(this);
    }

}
