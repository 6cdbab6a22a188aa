/*
 * Builds, entirely in code, a floating badge: a fixed 64×80 dp ConstraintLayout holding a white
 * box with a green border, two centred green text lines, a green capsule label near the bottom and
 * an orange bubble tied to the box's top-right corner. init runs createLayout once, which
 * positions this container, fills each lateinit view through its create* method, adds them and
 * only then applies constraints. Taps on the inner layout go to clickLayoutListener and are
 * reported to SensorsDataAutoTrackHelper. The public setters and getters read and change the four
 * labels' text and the bubble's visibility after construction.
 */
package com.torbedor.iReader.task.read

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.widget.floatingview.BaseFloatingLayout

/**
 *Description: 听书赚钱累计浮窗视图
 */
class ListenCashTaskProgressFloatLayout(context: Context) : BaseFloatingLayout(context) {

    private val TAG = "ListenCashTaskProgressFloatLayout"

    // UI 组件
    private lateinit var constraintLayout: ConstraintLayout
    /**
     * Each of these views is assigned exactly once by its create* method during init, so any of
     * them read earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var rectangle: View
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var capsuleButton: TextView
    private lateinit var bubbleTooltip: TextView

    // 点击事件监听器
    var clickLayoutListener: OnClickListener? = null

    // 常量定义
    companion object {
        // 颜色
        private const val COLOR_WHITE = "#FFFFFF"
        /**
         * This green is used for the box border, both text lines and the capsule fill, so changing
         * it recolours all of them.
         */
        private const val COLOR_PRIMARY_GREEN = "#07C160" //白底绿字
        /**
         * Used only for the bubble's fill.
         */
        private const val COLOR_ORANGE = "#FF560D"

        // 尺寸
        private const val RECTANGLE_WIDTH_DP = 52 // 矩形宽度
        /**
         * With the 2 dp start and 8 dp bottom margins set in setupConstraints, the 56 dp box spans
         * y 16–72 dp of the 80 dp layout (80 − 8 − 56 = 16) and x 2–54 dp of its 64 dp width.
         */
        private const val RECTANGLE_HEIGHT_DP = 56 // 矩形高度
        private const val RECTANGLE_RADIUS_DP = 8 // 矩形圆角
        /**
         * Fractional value, so it goes through the Float overload of dpToPx.
         */
        private const val RECTANGLE_STROKE_WIDTH_DP = 2.5f

        /**
         * The 56 dp capsule sits at x 0–56 dp and y 56–76 dp, which overlaps the bottom 16 dp of
         * the box (box ends at 72 dp).
         */
        private const val CAPSULE_BUTTON_WIDTH_DP = 56 // 胶囊按钮宽度
        private const val CAPSULE_BUTTON_HEIGHT_DP = 20 // 胶囊按钮高度
        /**
         * GradientDrawable limits a single cornerRadius to half the shorter side, so this 14 dp
         * value gives semicircular ends on the 20 dp tall capsule.
         */
        private const val CAPSULE_BUTTON_RADIUS_DP = 14 // 胶囊按钮圆角

        /**
         * Stops short bubble text such as the initial "2笔" from making the bubble narrower than 28
         * dp.
         */
        private const val BUBBLE_TOOLTIP_MIN_WIDTH_DP = 28 // 气泡最小宽度
        private const val BUBBLE_TOOLTIP_RADIUS_DP = 8 // 气泡圆角

        // 字体大小
        private const val TEXT_SIZE_TITLE_SP = 10 // 累计最高
        /**
         * Although named SP, these sizes are applied with COMPLEX_UNIT_DIP, so the system
         * font-scale setting does not change them.
         */
        private const val TEXT_SIZE_DESC_SP = 12 // 元
        private const val TEXT_SIZE_BUBBLE_SP = 8 // 气泡文字
        private const val TEXT_SIZE_BUTTON_SP = 10 // 胶囊按钮文字

        // 内边距（dp）
        private const val PADDING_BUTTON_HORIZONTAL_DP = 6 // 胶囊按钮左右内边距
        /**
         * Horizontal and vertical padding apply on both sides of the bubble, which is
         * wrap_content, so its size is text plus 12 dp wide and text plus 4 dp tall (at least 28
         * dp wide).
         */
        private const val PADDING_BUBBLE_HORIZONTAL_DP = 6
        private const val PADDING_BUBBLE_VERTICAL_DP = 2
    }

    init {
        // Runs once per instance; every view and constraint exists by the time the constructor
        // returns.
        createLayout()
    }

    /**
     * 创建整体布局
     */
    private fun createLayout() {
        // 设置容器位置
        MARGIN_TOP_EDGE = DEFAULT_TOP_MARGIN
        // The margin fields written here and read below are not declared in this class; the right
        // margin is read only after setMarginEdgeRight has been called.
        TOP_MARGIN = dpToPx(140f)
        setMarginEdgeRight(dpToPx(4))
        
        // 设置布局参数
        val containerParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Anchors this container to the parent's bottom-right, so the bottom margin decides
            // its height from the bottom. For example, if dpToPx(400f) gives 1200 px and the
            // navigation bar is 126 px, the bottom margin is 1326 px.
            gravity = Gravity.BOTTOM or Gravity.RIGHT
            // setMargins takes left, top, right, bottom in that order.
            setMargins(
                MARGIN_EDGE_LEFT, 
                TOP_MARGIN, 
                MARGIN_EDGE_RIGHT, 
                dpToPx(400f) + Util.getNavigationBarHeight(context)
            )
        }
        // These params only take effect when this view is added to a FrameLayout parent.
        layoutParams = containerParams


        // 创建 ConstraintLayout
        constraintLayout = ConstraintLayout(context).apply {
            // Fixed 64×80 dp area; every child must fit inside it, because the sizes and margins
            // in setupConstraints are worked out against these bounds.
            layoutParams = FrameLayout.LayoutParams(
                dpToPx(64),
                dpToPx(80)
            )
        }


        // 创建各个组件
        createRectangle()
        // All create* calls must come before the addView calls and setupConstraints, since they
        // generate the ids that constraints refer to.
        createTitleText()
        createDescText()
        createCapsuleButton()
        createBubbleTooltip()

        // 添加组件到布局
        constraintLayout.addView(rectangle)
        // Add order sets drawing order: later children draw on top, so the capsule covers the
        // box's lower edge and the bubble is drawn above everything.
        constraintLayout.addView(tvTitle)
        constraintLayout.addView(tvDesc)
        constraintLayout.addView(capsuleButton)
        constraintLayout.addView(bubbleTooltip)

        // 设置约束
        addView(constraintLayout)
        // ConstraintSet.clone and applyTo act on the layout's current children, so the views must
        // already be added here.
        setupConstraints()

        // 设置点击事件
        constraintLayout.setOnClickListener {
            // The tap is still tracked when no listener is set.
            clickLayoutListener?.onClick(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * 创建矩形背景
     */
    private fun createRectangle() {
        rectangle = View(context).apply {
            // A unique id is required because ConstraintSet.connect addresses views by id.
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                dpToPx(RECTANGLE_WIDTH_DP),
                dpToPx(RECTANGLE_HEIGHT_DP)
            )
            background = createRectangleDrawable()
        }
    }

    /**
     * 创建矩形背景 Drawable
     */
    private fun createRectangleDrawable(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor(COLOR_WHITE))
            setStroke(dpToPx(RECTANGLE_STROKE_WIDTH_DP), Color.parseColor(COLOR_PRIMARY_GREEN))
            cornerRadius = dpToPx(RECTANGLE_RADIUS_DP).toFloat()
        }
    }

    /**
     * 创建累计最高文本
     */
    private fun createTitleText() {
        tvTitle = TextView(context).apply {
            id = View.generateViewId()
            text = "累计最高"
            setTextColor(Color.parseColor(COLOR_PRIMARY_GREEN))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_TITLE_SP.toFloat())
            // Keeps the TextView's current typeface family and only makes it bold; the same
            // pattern repeats in each text view.
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            // MATCH_CONSTRAINT width stretches the text between the start and end constraints to
            // the box, so gravity CENTER centres it across the box's 52 dp.
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * 创建元描述文本
     */
    private fun createDescText() {
        tvDesc = TextView(context).apply {
            id = View.generateViewId()
            text = "元"
            setTextColor(Color.parseColor(COLOR_PRIMARY_GREEN))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DESC_SP.toFloat())
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * 创建胶囊按钮
     */
    private fun createCapsuleButton() {
        capsuleButton = TextView(context).apply {
            id = View.generateViewId()
            // Initial text, shown until setButtonText replaces it.
            text = "待领取"
            setTextColor(Color.parseColor(COLOR_WHITE))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_BUTTON_SP.toFloat())
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            setPadding(
                dpToPx(PADDING_BUTTON_HORIZONTAL_DP),
                0,
                dpToPx(PADDING_BUTTON_HORIZONTAL_DP),
                0
            )
            background = createCapsuleButtonDrawable()
            // Fixed size: text longer than about 44 dp (56 dp minus 12 dp of padding) does not fit
            // on one line.
            layoutParams = ConstraintLayout.LayoutParams(
                dpToPx(CAPSULE_BUTTON_WIDTH_DP),
                dpToPx(CAPSULE_BUTTON_HEIGHT_DP)
            )
        }
    }

    /**
     * 创建胶囊按钮背景 Drawable
     */
    private fun createCapsuleButtonDrawable(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor(COLOR_PRIMARY_GREEN))
            cornerRadius = dpToPx(CAPSULE_BUTTON_RADIUS_DP).toFloat()
        }
    }

    /**
     * 创建气泡tooltip
     */
    private fun createBubbleTooltip() {
        bubbleTooltip = TextView(context).apply {
            id = View.generateViewId()
            text = "2笔"
            setTextColor(Color.parseColor(COLOR_WHITE))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_BUBBLE_SP.toFloat())
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            setPadding(
                dpToPx(PADDING_BUBBLE_HORIZONTAL_DP),
                dpToPx(PADDING_BUBBLE_VERTICAL_DP),
                dpToPx(PADDING_BUBBLE_HORIZONTAL_DP),
                dpToPx(PADDING_BUBBLE_VERTICAL_DP)
            )
            setMinWidth(dpToPx(BUBBLE_TOOLTIP_MIN_WIDTH_DP))
            background = createBubbleTooltipDrawable()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * 创建气泡背景 Drawable
     */
    private fun createBubbleTooltipDrawable(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor(COLOR_ORANGE))
            // 左下角为小圆角，其余为大圆角
            val radius = dpToPx(BUBBLE_TOOLTIP_RADIUS_DP).toFloat()
            // GradientDrawable needs exactly eight values, one x/y radius pair per corner
            // clockwise from top-left, and setting cornerRadii replaces any single cornerRadius.
            cornerRadii = floatArrayOf(
                radius, radius,  // top-left
                radius, radius,  // top-right
                radius, radius,  // bottom-right
                dpToPx(1).toFloat(), dpToPx(1).toFloat()  // bottom-left
            )
        }
    }

    /**
     * 设置视图约束
     */
    private fun setupConstraints() {
        val constraintSet = ConstraintSet()
        // clone copies each child's current layout params, including the sizes from the create*
        // methods, so applyTo keeps those widths and heights.
        constraintSet.clone(constraintLayout)

        // 矩形约束：靠父布局左下，左边距 dpToPx(2)，距离底部 dpToPx(8)
        constraintSet.apply {
            connect(rectangle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(rectangle.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            setMargin(rectangle.id, ConstraintSet.START, dpToPx(2))
            setMargin(rectangle.id, ConstraintSet.BOTTOM, dpToPx(8))
        }

        // 累计最高文本约束：矩形内顶部，距离顶部 dpToPx(8)
        constraintSet.apply {
            // Title and description are tied only to the box's edges, so they move with the box
            // whenever its margins change.
            connect(tvTitle.id, ConstraintSet.TOP, rectangle.id, ConstraintSet.TOP)
            connect(tvTitle.id, ConstraintSet.START, rectangle.id, ConstraintSet.START)
            connect(tvTitle.id, ConstraintSet.END, rectangle.id, ConstraintSet.END)
            setMargin(tvTitle.id, ConstraintSet.TOP, dpToPx(8))
        }

        // 元描述文本约束：累计最高下方，矩形内部
        constraintSet.apply {
            // No top margin: the description's position depends on the title's measured height, so
            // a larger title font pushes it down.
            connect(tvDesc.id, ConstraintSet.TOP, tvTitle.id, ConstraintSet.BOTTOM)
            connect(tvDesc.id, ConstraintSet.START, rectangle.id, ConstraintSet.START)
            connect(tvDesc.id, ConstraintSet.END, rectangle.id, ConstraintSet.END)
        }

        // 气泡tooltip约束：矩形右上角，向上偏移 dpToPx(10)
        constraintSet.apply {
            // Aligns the bubble's top and end with the box's top and end; the requested -10 dp top
            // margin is set just below.
            connect(bubbleTooltip.id, ConstraintSet.TOP, rectangle.id, ConstraintSet.TOP)
            connect(bubbleTooltip.id, ConstraintSet.END, rectangle.id, ConstraintSet.END)
            setMargin(bubbleTooltip.id, ConstraintSet.TOP, dpToPx(-10))
        }

        //胶囊按钮约束：父布局左下，距离底部 dpToPx(4)
        constraintSet.apply {
            // No start margin, unlike the box's 2 dp, so the 56 dp capsule starts at the layout's
            // left edge and sticks out 2 dp past the box on the left.
            connect(capsuleButton.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(capsuleButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            setMargin(capsuleButton.id, ConstraintSet.BOTTOM, dpToPx(4))
        }


        // Writes the collected constraints back onto the children; constraints made before this
        // call have no effect.
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * 内部触摸事件分发
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 设置标题文本
     */
    fun setTitleText(text: String) {
        // Changes the view directly, so it must run on the main thread like any Android view
        // update; the same holds for the other setters.
        tvTitle.text = text
    }

    /**
     * 设置描述文本
     */
    fun setDescText(text: String) {
        tvDesc.text = text
    }

    /**
     * 设置按钮文本
     */
    fun setButtonText(text: String) {
        capsuleButton.text = text
    }

    /**
     * 设置气泡文本
     */
    fun setBubbleTooltipText(text: String) {
        bubbleTooltip.text = text
    }

    /**
     * 设置气泡可见性
     */
    fun setBubbleTooltipVisible(visible: Boolean) {
        // GONE removes the bubble from layout, but no other view is constrained to it, so hiding
        // it moves nothing else.
        bubbleTooltip.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 获取标题文本
     */
    fun getTitleText(): String {
        // Converts the CharSequence to String, which drops any spans; the other getters do the
        // same.
        return tvTitle.text.toString()
    }

    /**
     * 获取描述文本
     */
    fun getDescText(): String {
        return tvDesc.text.toString()
    }

    /**
     * 获取按钮文本
     */
    fun getButtonText(): String {
        return capsuleButton.text.toString()
    }

    /**
     * 获取气泡文本
     */
    fun getBubbleTooltipText(): String {
        return bubbleTooltip.text.toString()
    }

    /**
     * 获取气泡可见性
     */
    fun isBubbleTooltipVisible(): Boolean {
        // Returns false for both INVISIBLE and GONE, although setBubbleTooltipVisible only ever
        // sets GONE.
        return bubbleTooltip.visibility == View.VISIBLE
    }

    /**
     * 设置样式类型（当前为空实现）
     */
    fun setStyleType(type: Int) {
    }

    /**
     * 获取视图实例
     */
    override fun getView(): View {
        // Returns the whole container, so callers get the outer margins and gravity along with the
        // badge.
        return this
    }

    /**
     * dp 转 px
     */
    private fun dpToPx(dp: Float): Int {
        // Float overload for fractional values such as 2.5f and 140f; both overloads call
        // Util.dipToPixel2.
        return Util.dipToPixel2(dp)
    }

    /**
     * dp 转 px
     */
    private fun dpToPx(dp: Int): Int {
        return Util.dipToPixel2(dp)
    }
}
