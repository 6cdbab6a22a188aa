/*
 * Builds a non-cancelable seven-day reward dialog from one inflated layout, exposes setters that
 * fill the headline amount, the per-day cards and the claim button, and reports exposure and
 * clicks to analytics. The constructor inflates and binds the views, and onCreate installs that
 * same root view, so the setters act on real views before or after showing. showDialog calls the
 * platform show, raises GlobalFieldRely.isShowingGlobalDialog and reports exposure, and the
 * dismiss listener lowers the flag again. The public show and dismiss overrides hand off to
 * SurpriseRedPacketDialogAccessor, while showDialog and dismissInternal reach the platform methods
 * directly. Closing records a close through SurpriseRedPacketHelper, and claiming opens a web page
 * when an Activity is known.
 */
package com.torbedor.iReader.read.task.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginWebLauncher;
import com.torbedor.iReader.tools.Util;

/**
 * 惊喜红包弹窗
 * 包含7天奖励卡片、领取按钮、关闭按钮、奖励数值
 */
public class SurpriseRedPacketDialog extends Dialog {

	/**
	 * Sent as the scrollToViewTaskType query value when the claim page is opened.
	 */
	private static final int TASK_TYPE = 1026;

	private View rootView;
	private TextView cashTipText;
	private TextView bottomTipText;
	private TextView amountNumberText;
	private TextView amountUnitText;
	private ImageView closeButton;
	private Button claimButton;
	private ImageView highestTagTitle;
	private ConstraintLayout dialogContent;
	/**
	 * One card view per day, index 0 for the first day through 6 for the seventh, filled in
	 * initViews; each per-day setter ignores an index outside 0-6 or a slot whose view was not
	 * found.
	 */
	private View[] dayCards = new View[7];


	/**
	 * Set only when the constructor's context is an Activity; it stays null otherwise, and then
	 * claiming just dismisses without opening the web page.
	 */
	private Activity activity;

	public SurpriseRedPacketDialog(@NonNull Context context) {
		super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
		// Views must exist before listeners are attached, so initViews runs first; both run in the
		// constructor, ahead of onCreate, which later installs rootView as the content.
		initViews();
		bindListeners();
	}
	
	/**
	 * 关闭弹窗
	 */
	private void dismissDialog() {
		// Goes through the overridden dismiss, not the platform one.
		dismiss();
	}
	
	/**
	 * 处理领取按钮点击事件
	 */
	@SensorsDataInstrumented
	private void onClaimClick(View view) {
		// 神策埋点：点击弹窗领取按钮
		SensorsDataHelper.trackSurpriseClick(claimButton.getText().toString());
		// The claim is tracked with the button's current text before the quick-click check, so a
		// repeated tap is still reported; the close handler tracks only after its check.
		if (Util.inQuickClick()) {
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
			return;
		}
		// Without an Activity the web page is skipped, but the dialog still closes.
		if (activity != null) {
			openSurpriseWebPage(activity, "welfare");
		}
		dismissDialog();
		// trackViewOnClick runs on every exit path of this handler.
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	/**
	 * 处理关闭按钮点击事件
	 */
	@SensorsDataInstrumented
	private void onCloseClick( View view) {
		// A repeated quick tap is ignored here, so it neither reports nor counts a close.
		if (Util.inQuickClick()) {
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
			return;
		}
		// 神策埋点：点击弹窗关闭按钮
		SensorsDataHelper.trackSurpriseClick("关闭惊喜红包客户端弹窗");
		// 记录关闭事件
		SurpriseRedPacketHelper.recordCloseEvent();
		// The close is counted before dismissing; recordCloseEvent counts at most one close per
		// calendar day and starts the seven-day ban on the third consecutive day.
		dismiss();
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	/**
	 * 初始化弹窗视图
	 */
	private void initViews() {
		rootView = View.inflate(getContext(), R.layout.book_libary_dialog_surprise_red_packet, null);

		// The dark cover is shown only in night mode, and the close icon follows the same night
		// flag.
		View bgDarkCover = rootView.findViewById(R.id.bg_dark_cover);
		dialogContent = rootView.findViewById(R.id.dialog_content);
		closeButton = rootView.findViewById(R.id.iv_close);
		claimButton = rootView.findViewById(R.id.btn_claim_today);
		amountNumberText = rootView.findViewById(R.id.tv_amount_number);
		highestTagTitle = rootView.findViewById(R.id.tv_highest_tag_title);
		amountUnitText = rootView.findViewById(R.id.tv_amount_unit);
		cashTipText = rootView.findViewById(R.id.tv_cash_tip_text);
		bottomTipText = rootView.findViewById(R.id.tv_bottom_tip);
		dayCards[0] = rootView.findViewById(R.id.card_day1);
		dayCards[1] = rootView.findViewById(R.id.card_day2);
		dayCards[2] = rootView.findViewById(R.id.card_day3);
		dayCards[3] = rootView.findViewById(R.id.card_day4);
		dayCards[4] = rootView.findViewById(R.id.card_day5);
		dayCards[5] = rootView.findViewById(R.id.card_day6);
		dayCards[6] = rootView.findViewById(R.id.card_day7);

		// 夜间模式：显示暗化蒙层
		bgDarkCover.setVisibility(PluginRely.getEnableNight() ? View.VISIBLE : View.GONE);

		// 日间/夜间模式：关闭按钮图标
		Util.setNightModeImageResource(closeButton, PluginRely.getEnableNight());
	}
	
	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		if (closeButton != null) {
			closeButton.setOnClickListener(view -> onCloseClick(view));
		}
		if (claimButton != null) {
			claimButton.setOnClickListener(view -> onClaimClick(view));
		}
	}
	
	/**
	 * 显示弹窗
	 */
	final void showDialog() {
		// Calls the platform show directly, since the public show override hands off to the
		// accessor; the global flag raised next is lowered by the dismiss listener installed in
		// onCreate.
		super.show();
		GlobalFieldRely.isShowingGlobalDialog = true;

		// 上报弹窗曝光
		reportRecommendExposure();
	}

	
	/**
	 * 设置View可见性
	 */
	private void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * 设置现金奖励文案
	 * 用于惊喜红包弹窗：金额数字 + 元 + 说明文本 + 底部提示
	 */
	public void setCashRewardText() {
		// Headline and tip texts are fixed; apart from them, only the alignment of the highest tag
		// differs from setCoinRewardText.
		if (amountNumberText != null) {
			amountNumberText.setText("7");
		}
		if (amountUnitText != null) {
			amountUnitText.setText("元");
		}
		if (cashTipText != null) {
			cashTipText.setText("现金可微信提现");
		}
		if (bottomTipText != null) {
			bottomTipText.setText("必得大额现金 领取中断支持补领");
		}
		// highestTag 与单位起始边对齐
		if (dialogContent != null && highestTagTitle != null && amountUnitText != null) {
			// Cloning copies the current constraints, then the tag's start is tied to the unit's
			// start and its end is cleared so one horizontal anchor remains; setCoinRewardText
			// does the mirror, so whichever runs last decides the alignment.
			ConstraintSet cs = new ConstraintSet();
			cs.clone(dialogContent);
			cs.connect(highestTagTitle.getId(), ConstraintSet.START,
					amountUnitText.getId(), ConstraintSet.START);
			cs.clear(highestTagTitle.getId(), ConstraintSet.END);
			cs.applyTo(dialogContent);
		}
	}

	/**
	 * 设置金币奖励文案
	 * 金额数字 + 万金币 + 说明文本 + 底部提示
	 */
	public void setCoinRewardText() {
		if (amountNumberText != null) {
			amountNumberText.setText("7");
		}
		if (amountUnitText != null) {
			amountUnitText.setText("万金币");
		}
		if (cashTipText != null) {
			cashTipText.setText("金币可兑换现金提现");
		}
		if (bottomTipText != null) {
			bottomTipText.setText("必得大额红包 领取中断支持补领");
		}
		// highestTag 与单位结束边对齐
		if (dialogContent != null && highestTagTitle != null && amountUnitText != null) {
			// Mirror of the cash case: the end is anchored end-to-end and the start is cleared.
			ConstraintSet cs = new ConstraintSet();
			cs.clone(dialogContent);
			cs.connect(highestTagTitle.getId(), ConstraintSet.END,
					amountUnitText.getId(), ConstraintSet.END);
			cs.clear(highestTagTitle.getId(), ConstraintSet.START);
			cs.applyTo(dialogContent);
		}
	}

	/**
	 * 更新单日卡片状态
	 * - status=2：置灰 + 已领图标（claimStatus=5 时显示补领图标）
	 * - status=3：置灰 + 待补领图标；highlightReplaceable 为 true 时取消置灰，改为红色高亮"待补领"
	 * @param dayIndex 0-6
	 * @param status 卡片状态
	 * @param claimStatus 领取状态（5=已补领）
	 * @param highlightReplaceable 待补领时是否红色高亮
	 */
	public void updateDayCardStatus(int dayIndex, int status, int claimStatus,
	                                boolean highlightReplaceable) {
		// An out-of-range index or a missing card makes the call a no-op.
		if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
			return;
		}
		View card = dayCards[dayIndex];
		ImageView ivReplace = card.findViewById(R.id.iv_replace);
		ImageView ivAlreadyReceived = card.findViewById(R.id.iv_already_received);
		ImageView ivReissued = card.findViewById(R.id.iv_reissued);
		View ivInProgress = card.findViewById(R.id.v_status_mask);

		// 重置所有状态
		setViewVisibility(ivReplace, View.GONE);
		// All four overlays start hidden so a card updated again does not keep icons from an
		// earlier status; the colors and the animation from setDayRedHighlight are not reset here.
		setViewVisibility(ivAlreadyReceived, View.GONE);
		setViewVisibility(ivReissued, View.GONE);
		setViewVisibility(ivInProgress, View.GONE);

		// Example: status 2 with claimStatus 5 shows the mask and the reissued icon, while status
		// 2 with any other claimStatus shows the mask and the already-received icon.
		if (status == 2) {
			// 已领取：置灰 + 已领/补领图标
			setViewVisibility(ivInProgress, View.VISIBLE);
			if (claimStatus == 5) {
				setViewVisibility(ivReissued, View.VISIBLE);
			} else {
				setViewVisibility(ivAlreadyReceived, View.VISIBLE);
			}
		} else if (status == 3) {
			// 待补领：补领图标 + 置灰
			setViewVisibility(ivReplace, View.VISIBLE);
			setViewVisibility(ivInProgress, View.VISIBLE);
			// With highlighting on, the replace icon and mask just shown are hidden again, and the
			// card turns red with the label 待补领 and a pulsing animation; with it off, status 3
			// keeps the icon and the mask. Any status other than 2 or 3 leaves all four hidden.
			if (highlightReplaceable) {
				// 取消置灰与补领图标，改为红色高亮
				setViewVisibility(ivReplace, View.GONE);
				setViewVisibility(ivInProgress, View.GONE);
				setDayRedHighlight(dayIndex, "待补领");
			}
		}
		// 其他状态：不显示任何图标
	}

	/**
	 * 更新单日卡片状态（不做待补领红色高亮）
	 * @param dayIndex 0-6
	 * @param status 卡片状态
	 * @param claimStatus 领取状态（5=已补领）
	 */
	public void updateDayCardStatusDefault(int dayIndex, int status, int claimStatus) {
		// Same as updateDayCardStatus with highlighting off, so status 3 keeps the grey replace
		// state.
		updateDayCardStatus(dayIndex, status, claimStatus, false);
	}
	
	
	/**
	 * 上报弹窗曝光
	 */
	public void reportRecommendExposure() {
		// 神策埋点：弹窗曝光（更新页面信息 + 上报事件）
		SensorsDataHelper.updatePageInfo("书城", "推荐");
		// Page info is updated first so the exposure event is reported against it.
		SensorsDataHelper.trackSurpriseRedPacketWindow();
	}

	/**
	 * 将指定卡片标为"最高"标签
	 * @param dayIndex 0-6
	 */
	public void setHighestTag(int dayIndex) {
		if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
			return;
		}
		// This only shows the tag and sets its text; nothing here hides a tag set earlier.
		TextView tvHighestTag = dayCards[dayIndex].findViewById(R.id.tv_highest_tag);
		if (tvHighestTag != null) {
			tvHighestTag.setText("最高");
			tvHighestTag.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置大额惊喜图标是否显示
	 * 通过 iv_big_surprise_tag 控制
	 * @param dayIndex 0-6
	 * @param isBigSurprise 是否为大额惊喜档位
	 */
	public void setBigSurpriseTag(int dayIndex, boolean isBigSurprise) {
		if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
			return;
		}
		ImageView ivTag = dayCards[dayIndex].findViewById(R.id.iv_big_surprise_tag);
		if (ivTag != null) {
			ivTag.setVisibility(isBigSurprise ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置日期标签
	 * @param dayIndex 0-6
	 * @param dayLabel 日期标签
	 */
	public void setDayLabel(int dayIndex, String dayLabel) {
		if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
			return;
		}
		TextView txtDayLabel = dayCards[dayIndex].findViewById(R.id.tv_day_label);
		if (txtDayLabel != null) {
			txtDayLabel.setText(dayLabel);
		}
	}

	/**
	 * 设置领取按钮文案
	 * @param text 按钮文案
	 */
	public void setClaimButtonText(String text) {
		if (claimButton != null) {
			claimButton.setText(text);
		}
	}

	/**
	 * 设置单日卡片的奖励金额和单位
	 * @param dayIndex 0-6
	 * @param unitType 1=现金元, 2=金币万金币
	 */
	public void setDayAmount(int dayIndex, int unitType) {
		if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
			return;
		}
		TextView txtAmount = dayCards[dayIndex].findViewById(R.id.tv_amount);
		TextView txtUnit = dayCards[dayIndex].findViewById(R.id.tv_amount_unit);
		if (txtAmount != null && txtUnit != null) {
			// unitType 1 gives 1 元 and 2 gives 1万 金币; any other value leaves both texts as they
			// were, and nothing changes unless both views exist.
			if (unitType == 1) {
				txtAmount.setText("1");
				txtUnit.setText("元");
			} else if (unitType == 2) {
				txtAmount.setText("1万");
				txtUnit.setText("金币");
			}
		}
	}

	/**
	 * 标记单日卡片为待补领状态（红色金额牌 + 缩放动画）
	 * @param dayIndex 0-6
	 * @param dayLabel 日期标签文字
	 */
	public void setDayRedHighlight(int dayIndex, String dayLabel) {
		if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) return;
		View card = dayCards[dayIndex];

		TextView tvDayLabel   = card.findViewById(R.id.tv_day_label);
		TextView tvHighestTag = card.findViewById(R.id.tv_highest_tag);
		TextView tvAmount     = card.findViewById(R.id.tv_amount);
		TextView tvUnit       = card.findViewById(R.id.tv_amount_unit);
		View topSection       = card.findViewById(R.id.top_section);
		View vMiddleGreen     = card.findViewById(R.id.v_middle_green);
		View bottomSection    = card.findViewById(R.id.bottom_section);

		// 设置日期标签
		if (tvDayLabel != null) tvDayLabel.setText(dayLabel);

		// The red color is resolved once and reused for the tag, the amount, the unit and the
		// divider.
		int red = ContextCompat.getColor(getContext(), R.color.text_red);

		// 标签与金额文字改为红色
		if (tvHighestTag != null) tvHighestTag.setTextColor(red);
		if (tvAmount     != null) tvAmount.setTextColor(red);
		if (tvUnit       != null) tvUnit.setTextColor(red);

		// 顶部区域改为红底
		if (topSection != null) topSection.setBackgroundResource(R.drawable.bg_reward_card_top_red);

		// 绿色分割线改为红色
		if (vMiddleGreen != null) vMiddleGreen.setBackgroundColor(red);

		// 底部白底，红色描边
		if (bottomSection != null) {
			bottomSection.setBackgroundResource(R.drawable.bg_reward_card_bottom_white_stroke_red);
		}

		// ── 待补领卡片：轻微缩放动画（0.95→1.0，200ms，无限往返）────────
		if (card != null) {
			// Scales around the card's center, pivot 0.5 of its own size, from 0.95 to 1.0 in 200
			// ms; INFINITE with REVERSE makes it shrink back again, so one full pulse takes 400 ms
			// and it repeats without end.
			ScaleAnimation scaleAnim = new ScaleAnimation(
					0.95f, 1.0f, 0.95f, 1.0f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(200);
			scaleAnim.setRepeatCount(ScaleAnimation.INFINITE);
			scaleAnim.setRepeatMode(ScaleAnimation.REVERSE);
			card.startAnimation(scaleAnim);
		}
	}

	/**
	 * 打开惊喜红包页面
	 * 跳转到网页进行领取
	 * @param activity Activity对象
	 * @param source 来源标识
	 */
	protected void openSurpriseWebPage(Activity activity, String source) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("newActivity", false);

		// With source welfare the query becomes
		// ?source=welfare&scrollToViewTaskType=1026&isDoTask=true; the base URL is joined with a
		// literal question mark, so it must carry no query string of its own.
		String url = URL.URL_SURPRISE_RED_PACKET + "?source=" + source + "&scrollToViewTaskType=" + TASK_TYPE + "&isDoTask=true";
		PluginWebLauncher.startWebActivity(false, activity, url, bundle, 12296, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Installs the view inflated in the constructor, so setters called before showing already
		// affect what appears.
		setContentView(rootView);
		
		// Neither the back key nor an outside tap closes the dialog, so closing goes through the
		// buttons or through a caller.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		// 设置关闭监听
		setOnDismissListener(dialog -> {
			// 更新全局弹窗标记
			GlobalFieldRely.isShowingGlobalDialog = false;
		});
	}

	final void dismissInternal () {
		// Reaches the platform dismiss, which fires the dismiss listener that clears the global
		// flag.
		super.dismiss();
	}

	@Override
	public void dismiss() {
		// Any dismiss call, including the ones from the buttons, is handed to the accessor instead
		// of closing directly.
		SurpriseRedPacketDialogAccessor.onPageTap(this);
	}

	@Override
	public void show() {
		// Any show call is handed to the accessor; showDialog is the path that calls the platform
		// show.
		SurpriseRedPacketDialogAccessor.onLongPress(this);
	}
}
