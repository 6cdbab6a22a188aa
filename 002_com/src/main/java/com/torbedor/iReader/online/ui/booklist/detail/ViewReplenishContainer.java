/*
 * Builds the comment bar at the bottom of a book-list page: two comment inputs with their own
 * submit buttons, an entry for picking up to five books to add to the list, and one selected-book
 * row with a cover image. A tap on the book entry starts the picker activity, and the picked
 * result comes back through addBookFromIntent into the shared books list. A submit reads the
 * chosen input and books into submitState and sends them through CommentRequest, and
 * SubmitCallback reports the outcome to a SubmitListener on the UI thread. Focusing either input
 * first goes through checkLoginThenShow, whose runnables show the keyboard or a no-network toast
 * for the input it recorded.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.ViewSoftKeyboard;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书单底部的补充书单view:含有补充书单入口和评论输入框
 */

public class ViewReplenishContainer extends LinearLayout {
	/**
	 * Views are looked up in inflateViews, so every view field is null until init has run from a
	 * constructor.
	 */
	private TextView		replenishTextView;
	private Button			submitButton;
	EditText				commentEdit;
	private LinearLayout	bookItemLayout;
	private Activity		activity;
	/**
	 * 书单ID
	 */
	private String			bookListId;

	/**
	 * One dialog helper, made for the host activity, is shown when a submit starts and dismissed
	 * in SubmitCallback on both the success path and the failure path.
	 */
	ProgressDialogHelper	progressDialog;
	/**
	 * 处于提交状态
	 */
	public static final int	STATE_SUBMITTING			= 1;

	/**
	 * 提交带有图书的评论
	 */
	public static final int	STATE_BOOKS_SUBMITTING	= (1 << 4) | 1;

	/**
	 * 有选中的图书
	 */
	public static final int	STATE_HAS_BOOKS			= 1 << 4;

	static final String		KEY_AUTHOR					= "author";
	static final String		KEY_BOOK_ID					= "book_id";
	static final String		KEY_NICK_NAME				= "nick_name";
	static final String		KEY_NAME					= "name";
	static final String		KEY_COMMENT_ID				= "cmnt_id";

	EditText				secondCommentEdit;
	private Button			secondSubmitButton;
	/**
	 * 提交评论时携带的额外参数
	 */
	private String			extraParam					= "";
	/**
	 * Bit flags built in submitComment and handed to SubmitListener.onSubmitSuccess: 0 before a
	 * submit, 1 for text only, 17 for a submit that carries books.
	 */
	public int				submitState					= 0;
	
	/**
	 * Computed once, when the class is loaded, from the application context (15 dp), and reapplied
	 * to the submit button after each background change.
	 */
	private static final int padding = Util.dipToPixel2(APP.getAppContext(), 15);
	/**
	 * Records which input the last login check was for: true for commentEdit, false for
	 * secondCommentEdit. Both runnables and onKeyboardStateChanged read it.
	 */
	private boolean firstInputFocused;
	SubmitListener callback;

	/**
	 * Holds the input the request was sent from, so the response can decide whether to log the
	 * analytics event and which input and state to clear.
	 */
	class SubmitCallback implements OnHttpsEventListener
	{

		final EditText text;

		SubmitCallback(EditText text)
		{
			this.text = text;
		}

		class SubmitSuccessRunnable implements Runnable
		{
			final String	commentId;
			final JSONObject	object;

			/**
			 * Captures the server's comment id and the whole response so the UI work can run later
			 * through View.post.
			 */
			SubmitSuccessRunnable(String commentId, JSONObject object)
			{
				this.commentId = commentId;
				this.object = object;
			}

			@Override
			public void run()
			{
				if (callback != null)
				{
					// Each selected book is stamped with the new comment id and the current
					// account nickname before the array is built, so the listener receives
					// complete entries. This stamping only happens when a listener is set.
					setCommentId(commentId);
					JSONArray array = booksToJsonArray(books);
					callback.onSubmitSuccess(object, submitState, array);
				}

				// A submit from the second input also drops the selected books, while a submit
				// from the first input only empties its text.
				if (text == secondCommentEdit)
				{
					text.setText("");
					clearBooks();
				}
				else if (text == commentEdit)
				{
					text.setText("");
				}
			}

		}

		@Override
		public void onHttpEvent(int state, Object obj)
		{
			// State 5 means the request finished with data and state 0 means it failed. Other
			// states fall through without any effect.
			switch (state)
			{
			case 5: // 请求完成，返回数据
				try
				{
					Thread.sleep(600);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				progressDialog.dismissDialog();
				if (obj != null)
				{
					try
					{
						// The body is parsed as a JSON string, and code 0 means success. A
						// JSONException only prints the stack trace, so the dialog is already gone
						// but no listener is told.
						String objstr = (String) obj;
						JSONObject object = new org.json.JSONObject(objstr);
						if (0 == object.getInt("code"))
						{
							// The cmt_submit event is logged only for the first input. page is 0,
							// 1 or 2 for ActivityOnline, ActivityComment or ActivityCommentDetail,
							// and it is left out for any other host; isok is 1 here.
							if (text != secondCommentEdit && text == commentEdit)
							{
								HashMap<String, String> params = new HashMap<>();
								if (getContext() instanceof ActivityOnline)
									params.put("page", String.valueOf(0));
								else if (getContext() instanceof ActivityComment)
									params.put("page", String.valueOf(1));
								else if (getContext() instanceof ActivityCommentDetail)
									params.put("page", String.valueOf(2));
								params.put("isok", String.valueOf(1));
								BEvent.event("cmt_submit", params);
								
							}
							APP.showToast(APP.getString(R.string.booklist_detail_sumbit_send));
							JSONObject bodyObject = object.getJSONObject("body");
							String commentId = bodyObject.getString("id");
							// The listener call and the view changes are posted to the view's
							// message queue, so they run on the UI thread and not on the network
							// callback's thread.
							post(new SubmitSuccessRunnable(commentId, object));
						}
						else
						{
							if (text != secondCommentEdit && text == commentEdit)
							{
								HashMap<String, String> params = new HashMap<>();
								if (getContext() instanceof ActivityOnline)
									params.put("page", String.valueOf(0));
								else if (getContext() instanceof ActivityComment)
									params.put("page", String.valueOf(1));
								else if (getContext() instanceof ActivityCommentDetail)
									params.put("page", String.valueOf(2));
								params.put("isok", String.valueOf(0));
								BEvent.event("cmt_submit", params);
							}
							APP.showToast(object.getString("msg"));

							// After a server-side rejection the listener's onSubmitStart is
							// invoked, the same call the transport-failure branch makes.
							notifySubmitStart();
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				break;
			case 0: // 请求失败
			{
				progressDialog.dismissDialog();
				notifySubmitStart();
				APP.showToast(APP.getString(R.string.booklist_detail_sumbit_fail));
			}
				break;
			}
		}
	}

	/**
	 * Shared by both failure branches of SubmitCallback. It does nothing when no listener is set.
	 */
	final void notifySubmitStart()
	{
		if (callback != null)
		{
			callback.onSubmitStart();
		}
	}

	/**
	 * 评论提交结果的回调
	 */
	public interface SubmitListener
	{
		void onSubmitStart();

		void onSubmitSuccess(JSONObject body, int state, JSONArray object);
	}

	public ViewReplenishContainer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context);
	}

	public ViewReplenishContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ViewReplenishContainer(Context context)
	{
		super(context);
		init(context);
	}
	
	final void setCommentId(String commentId)
	{
		for (BeanReplenishBook book : books)
		{
			book.mCommentId = commentId;
			book.mNickName = Account.getInstance().getNickName();
		}
	}

	/**
	 * Changing the background resource can replace the view's padding with the drawable's own
	 * padding, so the horizontal padding is set again after either branch.
	 */
	private void updateSubmitButton(boolean enable)
	{
		if (enable)
		{
			submitButton.setEnabled(true);
			submitButton.setBackgroundResource(R.drawable.booklist_submit_selector);
		}
		else
		{
			submitButton.setEnabled(false);
			submitButton.setBackgroundResource(R.drawable.booklist_submit_unable);
		}
		
		submitButton.setPadding(padding, 0, padding, 0);

	}

	private void setListeners()
	{
		submitButton.setOnClickListener(clickListener);
		secondSubmitButton.setOnClickListener(clickListener);
		replenishTextView.setOnClickListener(clickListener);
		commentEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					checkLoginThenShow(true,true);
				}
			}
		});
		commentEdit.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only ACTION_DOWN is handled. Returning true consumes it, so the login check, not
				// the default touch handling, decides when the input gets focus and the keyboard.
				if (event.getAction() != MotionEvent.ACTION_DOWN)
				{
					return false;
				}
				
				// Without a book-list id the touch is passed on unhandled, and neither the event
				// nor the login check runs.
				if (TextUtils.isEmpty(bookListId))
				{
					return false;
				}
				// 评论开始编辑
				HashMap<String, String> params = new HashMap<>();
				if (getContext() instanceof ActivityOnline)
					params.put("page", String.valueOf(0));
				else if (getContext() instanceof ActivityComment)
					params.put("page", String.valueOf(1));
				else if (getContext() instanceof ActivityCommentDetail)
					params.put("page", String.valueOf(2));
				
				params.put("bklist", bookListId);
				BEvent.event("cmt_write",params);

				checkLoginThenShow(true,true);
				return true;
			}
		});

		commentEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The button state depends only on the first input and the books list, which is
				// why this watcher sits on commentEdit alone.
				updateSubmitButtonState();
				// At 300 or more characters a toast shows the limit, but only while this input has
				// focus, so text set from code does not trigger it.
				if (s.length() >= 300)
				{
					if (commentEdit.isFocused())
					{
						APP.showToast(Html.fromHtml(String.format(APP.getString(R.string.booklist_detail_add_most_number), 300)));
					}
				}
			}
		});

		// A click listener makes the row clickable, so taps on the selected book are taken by the
		// row and only tracked.
		bookItemLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		secondCommentEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					// Unlike the touch listener below, the focus path returns early without a
					// book-list id, and so starts no login check and logs no event.
					if (TextUtils.isEmpty(bookListId))
					{
						return;
					}

					checkLoginThenShow(false,true);
					// 评论开始编辑
					HashMap<String, String> params = new HashMap<>();
					if (getContext() instanceof ActivityOnline)
					{
						params.put("page", String.valueOf(0));
					}
					else if (getContext() instanceof ActivityComment)
					{
						params.put("page", String.valueOf(1));
					}
					else if (getContext() instanceof ActivityCommentDetail)
					{
						params.put("page", String.valueOf(2));
					}

					params.put("bklist", bookListId);
					BEvent.event("cmt_write", params);
				}
			}
		});

		secondCommentEdit.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() != MotionEvent.ACTION_DOWN)
				{
					return false;
				}
				// Always consumes ACTION_DOWN and starts the login check for the second input.
				// Unlike the first input, there is no book-list id check here.
				checkLoginThenShow(false,true);
				return true;
			}
		});
	}

	private void init(Context context)
	{
		// The context must be an Activity: the cast fails otherwise, and the activity is later
		// used for the IME service and for starting the book picker.
		activity = (Activity) context;
		inflateViews(context);
		setListeners();
		keyboardPending = false;
	}

	private void inflateViews(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this LinearLayout itself, so the findViewById calls below
		// resolve against this view's own children.
		inflater.inflate(R.layout.booklist_detail_bottom_replenish, this);

		emptyLayout = (LinearLayout) findViewById(R.id.replenish_bottom_ll);
		commentEdit = (EditText) findViewById(R.id.booklist_comment_et);
		submitButton = (Button) findViewById(R.id.submit_bt);
		replenishTextView = (TextView) findViewById(R.id.booklist_replenish_tv);

		secondCommentEdit = (EditText) findViewById(R.id.booklist_comment_et2);
		secondSubmitButton = (Button) findViewById(R.id.submit_bt2);

		bookItemLayout = (LinearLayout) findViewById(R.id.booklist_select_item_new_ll);
		coverImage = (ImageView) findViewById(R.id.cover_iv);
		bookNameText = (TextView) findViewById(R.id.book_name_tv);
		deleteButton = (ImageView) findViewById(R.id.delete_iv);

		coverImage.setImageResource(R.drawable.cover_default_share);
		// The submit button starts disabled and is only enabled by updateSubmitButtonState once
		// there is text or a selected book.
		updateSubmitButton(false);

		progressDialog = new ProgressDialogHelper(activity);

		softKeyboard = (ViewSoftKeyboard) findViewById(R.id.booklist_view_softkeyboard);
	}

	private LinearLayout emptyLayout;
	private TextView bookNameText;
	private ImageView deleteButton;
	private ViewSoftKeyboard softKeyboard;
	private String bookListName;
	private ImageView coverImage;

	/**
	 * Created once and reused, so the runnable passed to AccountHelper is the same instance on
	 * every call. It clears the pending flag, removes focus from the recorded input and shows a
	 * no-network toast.
	 */
	private Runnable getNoNetRunnable()
	{
		if (noNetRunnable == null) {
			noNetRunnable = new Runnable() {
				@Override
				public void run() {
					keyboardPending = false;
					if (firstInputFocused) {
						if (commentEdit != null) {
							commentEdit.clearFocus();
						}
					} else {
						if (secondCommentEdit != null) {
							secondCommentEdit.clearFocus();
						}
					}
					APP.showToast(R.string.open_book_drm_no_net);
				}
			};
		}
		return noNetRunnable;
	}

	private void submitComment(EditText text)
	{
		if (SubmitGuard.isBlocked())
			return;

		// Skipped for a deleted book list: only a toast is shown and nothing is sent.
		if (bookListId == "invalidate") // 被删除的书单
		{
			APP.showToast(APP.getString(R.string.booklist_detail_comment_has_delete));
			return;
		}

		String comment = text.getText().toString().trim();
		String booksInfo = "";
		submitState = 0;
		// Selected books make the request valid even when the text is empty. For example, one book
		// and a blank comment gives booksInfo as a one-element JSON array and submitState 16.
		if (null != books && books.size() > 0)
		{
			booksInfo = booksToJsonString(books);
			submitState = STATE_HAS_BOOKS;
		}

		// Text that is only whitespace counts as empty because it was trimmed above.
		if (0 == submitState && TextUtils.isEmpty(comment))
		{
			// 两者均空，不予提交
			APP.showToast(APP.getString(R.string.booklist_detail_comment_can_not_empty));
			return;
		}
		// Sets the low bit on top of any books flag: 16 becomes 17, and 0 becomes 1.
		submitState |= STATE_SUBMITTING;
		progressDialog.showDialog(APP.getString(R.string.booklist_detail_sumbit), null);

		{
			HashMap<String, String> params = new HashMap<>();
			// bookAdd_submit logs tg 1 when there is comment text and 0 otherwise, and num as the
			// number of selected books.
			if (!TextUtils.isEmpty(comment))
				params.put("tg", String.valueOf(1));
			else
				params.put("tg", String.valueOf(0));

			if (null != books)
				params.put("num", String.valueOf(books.size()));
			else
				params.put("num", String.valueOf(0));

			BEvent.event("bookAdd_submit", params);
		}

		CommentRequest request = new CommentRequest();
		request.sendComment(bookListId, comment, booksInfo, extraParam, new SubmitCallback(text));
	}

	/**
	 * Builds the array given to the listener, using the keys name, author, cmnt_id and nick_name.
	 * These keys differ from the book_name and book_author keys sent to the server by
	 * booksToJsonString. It returns null if building fails.
	 */
	final JSONArray booksToJsonArray(ArrayList<BeanReplenishBook> books)
	{
		try {
			JSONArray array = new JSONArray();
			for (BeanReplenishBook book : books)
			{
				JSONObject object = new JSONObject();
				object.put("book_id", book.mBookId);
				object.put("name", book.mBookName);
				object.put("author", book.mAuthor);
				object.put("cmnt_id", book.mCommentId);
				object.put("nick_name", book.mNickName);
				array.put(object);
			}
			return array;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private OnClickListener clickListener = new OnClickListener()
	{

		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			if (v == replenishTextView)
			{
				// 最多补充5本书
				if (books != null && books.size() >= 5)
				{
					APP.showToast(APP.getString(R.string.booklist_detail_most_5_books));
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				Intent intent = new Intent(activity, ActivityBookListAddBook.class);
				int listId = 0;
				try
				{
					// A non-numeric book-list id leaves listId as 0 and does not block the picker.
					listId = Integer.parseInt(bookListId);
				}
				catch (Exception e)
				{
				}

				intent.putExtra("BOOK_LIST_ID", listId);
				intent.putExtra("FROM_SOURCE", 1);
				intent.putExtra("BOOK_LIST_NAME", bookListName);

				// Request code 1 is used in both cases. When a fragment is set it starts the
				// picker, so the result is delivered to that fragment instead of the activity.
				if (fragment == null)
					activity.startActivityForResult(intent, 1);
				else
					fragment.startActivityForResult(intent, 1);

				Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);

			}
			else if (v == submitButton)
			{
				submitComment(commentEdit);
			}
			else if (v == secondSubmitButton)
			{
				submitComment(secondCommentEdit);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}

	};

	/**
	 * 更新提交按钮状态
	 */
	private void updateSubmitButtonState()
	{
		// The button is enabled when the trimmed first input has text or at least one book is
		// selected. For example, "   " with no books gives a disabled button.
		String content = commentEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(content))
		{
			updateSubmitButton(true);
		}
		else if (books != null && books.size() != 0)
		{
			updateSubmitButton(true);
		}
		else
		{
			updateSubmitButton(false);
		}
	}

	ArrayList<BeanReplenishBook> books = new ArrayList<>();

	private String booksToJsonString(ArrayList<BeanReplenishBook> books)
	{
		try {
			JSONArray array = new JSONArray();
			for (AbsBeanDetail book : books)
			{
				JSONObject object = new JSONObject();
				object.put("book_id", book.mBookId);
				object.put("book_name", book.mBookName);
				object.put("book_author", book.mAuthor);
				array.put(object);
			}
			return array.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private BaseFragment fragment;
	private Runnable commitRunnable;
	private Runnable noNetRunnable;
	private boolean hasColorBackground = false;
	private boolean keyboardPending;
	private boolean needsKeyboard;

	/**
	 * Cached like the no-network runnable. It shows the keyboard for the first input every time,
	 * but for the second input only when needsKeyboard was requested.
	 */
	private Runnable getCommitRunnable()
	{
		if (commitRunnable == null) {
			commitRunnable = new Runnable() {
				@Override
				public void run() {
					keyboardPending = false;
					if (firstInputFocused) {
						if (commentEdit != null) {
							showSoftKeyboardFor(commentEdit);
						}
					} else {
						if (secondCommentEdit != null && needsKeyboard) {
							showSoftKeyboardFor(secondCommentEdit);
						}
					}
				}
			};
		}
		return commitRunnable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the added-book background colour is set, every touch on the container is consumed
		// so it does not reach the views behind it.
		if (hasColorBackground) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Points the custom keyboard view at the given input before the system IME is asked, then
	 * makes the input focusable in touch mode so requestFocus can succeed.
	 */
	public void showSoftKeyboardFor(EditText edit)
	{
		if (softKeyboard != null) {
			softKeyboard.setTargetEdit(edit);
			softKeyboard.refreshKeyboard();
		}
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);
	}

	/**
	 * Acts only when a login check is pending. It consumes the pending flag, and if the keyboard
	 * opened, it starts the check again for the same input, which sets the flag again.
	 */
	public void onKeyboardStateChanged(boolean open)
	{
		if (keyboardPending) {
			keyboardPending = false;
			if (open) {
				checkLoginThenShow(firstInputFocused,true);
			}
		}
	}

	public void setReplenishVisibility(int visibility){
		replenishTextView.setVisibility(visibility);
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams)commentEdit.getLayoutParams();
		// The input's left margin is 15 dp when the book entry is GONE and 10 dp when it is
		// VISIBLE. INVISIBLE leaves the margin as it was.
		if(visibility == GONE){
			layoutparams.leftMargin = Util.dipToPixel2(getContext(),15);
		}else if (visibility == VISIBLE){
			layoutparams.leftMargin = Util.dipToPixel2(getContext(),10);
		}
		commentEdit.setLayoutParams(layoutparams);
	}
	
	public void setExtraParam(String param)
	{
		this.extraParam = param;
	}

	public void setCommentText(String comment)
	{
		commentEdit.setText(comment);
	}

	public void setSubmitListener(SubmitListener callback)
	{
		this.callback = callback;
	}

	public void setFragment(BaseFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * 从图书补充页选择图书返回，在这里处理
	 */
	public void addBookFromIntent(Intent data)
	{
		try
		{
			BeanReplenishBook book = new BeanReplenishBook();
			book.mBookName = data.getStringExtra("bookName");
			book.mAuthor = data.getStringExtra("bookAuthor");
			book.mBookId = data.getStringExtra("bookId");
			book.mCoverUrl = data.getStringExtra("coverUrl");
			if (null != books)
			{
				for (AbsBeanDetail bookItem : books)
				{
					// A book whose id is already in the list is ignored, with no change to the
					// list, the row or the background.
					if (null != bookItem && bookItem.mBookId.equals(book.mBookId))
						// 已存在了，直接跳出
						return;
				}
			}

			// New books go to the front, so index 0, the one the single row shows, is always the
			// most recent pick.
			books.add(0, book);
			updateSubmitButtonState();

			bookItemLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);

			bookNameText.setText(books.get(0).mBookName);
			String coverUrl = book.mCoverUrl;
			// Without a cover URL, the download URL is built from the cover download base plus the
			// book id.
			if (TextUtils.isEmpty(book.mCoverUrl))
			{
				StringBuilder builder = new StringBuilder();
				builder.append(URL.URL_COVER_DOWNLOAD).append(book.mBookId);
				coverUrl = URL.appendURLParam(builder.toString());
			}
			// The cache path, which is the cover directory plus md5(name + id) + ".jpg", is also
			// stored as the image tag. A load that finishes late for an earlier book then fails
			// the key check and cannot overwrite the current cover.
			String path = PATH.getCoverDir() + MD5.md5(book.mBookName + book.mBookId) + ".jpg";
			coverImage.setTag(R.id.bitmap_str_key, path);
			VolleyLoader.getInstance().get(coverUrl, path, new ImageListener() {

				@Override
				public void onErrorResponse(ErrorVolley error) {
					if (error != null)
					{
						if (error.mCacheKey.equals(coverImage.getTag(R.id.bitmap_str_key)) )
						{
							Bitmap	mErrBitmap = VolleyLoader.getInstance().get(coverImage.getContext(), R.drawable.book_cover_default);
							coverImage.setImageBitmap(mErrBitmap);
						}

					}
				}

				@Override
				public void onResponse(ImageContainer response, boolean isImmediate) {
					if (!BM.isRecycle(response.mBitmap) && response.mCacheKey.equals(coverImage.getTag(R.id.bitmap_str_key)) )
						coverImage.setImageBitmap(response.mBitmap);
				}
			});

			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					clearBooks();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

			// The colour background also switches on touch-swallowing through the overridden
			// setBackgroundColor, and clearBooks switches it off again.
			setBackgroundColor(APP.getResources().getColor(R.color.book_list_replenish_bg));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setBookListInfo(String id, String name)
	{
		bookListName = name;
		bookListId = id;
	}

	protected void clearBooks() {
		if (books != null)
			books.clear();

		bookNameText.setText("");
		emptyLayout.setVisibility(View.VISIBLE);
		bookItemLayout.setVisibility(View.GONE);
		// Passing null goes through the overridden setBackgroundDrawable, which also clears
		// hasColorBackground so touches pass through again.
		setBackgroundDrawable(null);
	}

	public void setSoftKeyboardEnabled(boolean enable) {
		if (softKeyboard != null)
			softKeyboard.setKeyboardEnabled(enable);
	}

	public void showSoftKeyboard() {
		if (softKeyboard != null)
			softKeyboard.showKeyboard();
	}

	public void hideSoftKeyboard() {
		if (softKeyboard != null)
			softKeyboard.hideKeyboard();
	}

	public String getCommentText()
	{
		return commentEdit.getText().toString();
	}

	/**
	 * Records the target input and whether a keyboard is wanted before calling AccountHelper,
	 * because the cached runnables read these fields when they run and not when they are handed
	 * over.
	 */
	public void checkLoginThenShow(boolean firstInputFocused, boolean needsKeyboard)
	{
		this.firstInputFocused = firstInputFocused;    //记录当前点击的是哪个输入框
		this.needsKeyboard = needsKeyboard;            //记录是否需要弹出键盘
		this.keyboardPending = true;
		AccountHelper.submitNoteOrLogin("booklist", getCommitRunnable(),getNoNetRunnable(),"","","",null);
	}

	public void setCommentHint(String comment_hint) {
		commentEdit.setHint(comment_hint);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		// The flag is set after the super call so it ends up true even if the framework routes the
		// colour through setBackgroundDrawable, which clears it.
		hasColorBackground = true;
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		hasColorBackground = false;
	}
}
