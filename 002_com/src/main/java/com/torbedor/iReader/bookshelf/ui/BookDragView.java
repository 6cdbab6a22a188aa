/*
 * Shows a book cover that can be dragged or animated across the shelf. It paints only the drawable
 * stored by setImageDrawable, shifted by translateX/translateY and scaled by scale. Touch input
 * arrives through handleTouchEvent from outside the view and goes to one of three listener kinds,
 * chosen by dragEnabled and useAnimatedDrag, with code 1 for a move and 2 for an end.
 * startDragAnimation runs the reusable DragAnimation, which interpolates the same translation and
 * scale fields and reports its start and end to animStateListener. reset returns every state field
 * to its starting value so the view can be reused, and leaves listeners and the drawable in place.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.torbedor.iReader.bookshelf.ui.Interface.ActionListener;
import com.torbedor.iReader.bookshelf.ui.Interface.HideListener;
import com.torbedor.iReader.bookshelf.ui.Interface.MotionListener;
import com.torbedor.iReader.bookshelf.ui.Interface.PositionListener;
import com.torbedor.iReader.bookshelf.ui.Interface.Refreshable;
import com.torbedor.iReader.bookshelf.ui.Interface.TouchEventListener;
import com.torbedor.iReader.bookshelf.ui.Interface.TouchListener;

/**
 * 支持拖动的ImageView
 */
public class BookDragView extends ImageView {

	/**
	 * 拖动模式
	 */
	public static final int MODE_DRAG = 0;

	/**
	 * 固定模式
	 */
	public static final int MODE_FIXED = 1;


	/**
	 * Receives onAction(1, bookIndex, bookCount) when the drag animation starts and onAction(2,
	 * ...) when it ends.
	 */
	private ActionListener animStateListener;

	/**
	 * The only content onDraw paints; setImageDrawable stores it here without passing it to
	 * ImageView, so it must be set before the view first draws.
	 */
	private Drawable dragDrawable;

	/**
	 * While true, onTouchEvent consumes events and does nothing else; handleTouchEvent sets it to
	 * true on a move and to false on any action other than down, pointer-down or move.
	 */
	private boolean ignoreTouch = true;

	/**
	 * 当前是否处于拖动状态
	 */
	public boolean dragging;

	/**
	 * 前坐标y
	 */
	private float lastY = 0;

	/**
	 * 最后的事件时间
	 */
	private long lastEventTime = 0;

	/**
	 * 当前拖动状态
	 */
	public int dragState = MODE_DRAG;

	public boolean pendingReset = false;

	/**
	 * 当前是否正在动画中
	 */
	public boolean animating;

	/**
	 * 是否使用动画拖动
	 */
	public boolean useAnimatedDrag;

	/**
	 * 是否启用拖动
	 */
	public boolean dragEnabled;

	/**
	 * Canvas offset applied in onDraw, written both by touch events (as whole pixels) and by
	 * DragAnimation.
	 */
	private float translateX;

	private float translateY;

	/**
	 * Start and end points of the current animation, written only by DragAnimation.configure.
	 */
	private float startX;

	private float startY;

	private float endX;

	private float endY;

	/**
	 * Current draw scale; onDraw skips canvas.scale when it is exactly 1.
	 */
	private float scale = 1;

	private float startScale = 1;

	private float endScale = 1;

	/**
	 * One instance is reused, and each startDragAnimation call reconfigures and restarts it.
	 */
	private DragAnimation animation = new DragAnimation();

	/**
	 * 拖动动画，通过此动画拖动View，从而实现控制View位置的目的
	 */
	private class DragAnimation extends Animation {

		/**
		 * Passed unchanged to animStateListener so it can tell which book the animation belongs
		 * to.
		 */
		private int bookIndex;

		private int bookCount;

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Translation follows the animation only while dragging or animating is set, but scale
			// interpolates either way; e.g. startX 0, endX 100 and interpolatedTime 0.25 give
			// translateX 25.
			if (dragging || animating) {
				translateX = startX + (endX - startX) * interpolatedTime;
				translateY = startY + (endY - startY) * interpolatedTime;
			}
			scale = startScale + (endScale - startScale) * interpolatedTime;
			// Asks for a redraw so onDraw picks up the new translation and scale.
			postInvalidate();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// AccelerateInterpolator with its default factor maps elapsed fraction t to t*t, so
			// halfway through the duration interpolatedTime is 0.25 and motion speeds up towards
			// the end.
			setInterpolator(new AccelerateInterpolator());
			// The framework calls initialize each time the animation starts, so this listener is
			// installed again on every run and replaces the previous one.
			setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (animStateListener != null) {
						animStateListener.onAction(1, bookIndex, bookCount);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (animStateListener != null) {
						animStateListener.onAction(2, bookIndex, bookCount);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// do nothing.
				}
			});
		}

		/**
		 * Writes straight into the outer view's fields, which applyTransformation and onDraw then
		 * share.
		 */
		public void configure(float sourceX, float destX, float sourceY, float destY,
							  float sourceScale, float destScale, int index, int count) {
			bookIndex = index;
			bookCount = count;
			startX = sourceX;
			endX = destX;
			startY = sourceY;
			endY = destY;
			startScale = sourceScale;
			endScale = destScale;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The hide listener is told every time the view leaves its window.
		if (hideListener != null) {
			hideListener.onHide();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save/restore keeps the translation and scale from affecting anything drawn on this
		// canvas afterwards; scaling is about the translated origin.
		canvas.save();
		canvas.translate(translateX, translateY);
		if (scale != 1) {
			canvas.scale(scale, scale);
		}

		this.dragDrawable.draw(canvas);
		canvas.restore();

		// Called after every draw, always with the value 1.
		if (drawCallback != null) {
			drawCallback.onPositionChanged(1);
		}
	}

	/**
	 * 更新View位置
	 */
	private void updatePosition(MotionEvent curEv) {
		// The cast drops the fraction, e.g. a touch at 12.7 gives an offset of 12.
		translateX = (int) curEv.getX();
		translateY = (int) curEv.getY();
		postInvalidate();
	}

	/**
	 * 拖动View结束触摸
	 */
	private void dispatchDragEnd(MotionEvent ev) {
		// On an end the position is updated before listeners run, whereas dispatchDragMove
		// notifies first and updates after.
		updatePosition(ev);
		// dragEnabled with useAnimatedDrag goes to animatedDragListener, dragEnabled alone to
		// dragEventListener, otherwise touchDragListener; the animated listener gets -1 for the
		// previous y and time.
		if (this.dragEnabled) {
			if (this.useAnimatedDrag) {
				if (this.animatedDragListener != null) {
					this.animatedDragListener.onTouchMotion(2, ev, -1, -1);
				}
			} else {
				if (this.dragEventListener != null) {
					this.dragEventListener.onMotion(2, ev);
				}
			}
		} else {
			if (this.touchDragListener != null) {
				this.touchDragListener.onTouch(2, ev);
			}
		}
	}

	/**
	 * 拖动View并触摸移动
	 */
	private void dispatchDragMove(MotionEvent curEv) {
		if (this.dragEnabled) {
			if (this.useAnimatedDrag) {
				if (this.animatedDragListener != null) {
					// lastY and lastEventTime still hold the previous event's values here, because
					// handleTouchEvent records the current event only after dispatching.
					this.animatedDragListener.onTouchMotion(1, curEv, this.lastY,
							this.lastEventTime);
				}
			} else {
				if (this.dragEventListener != null) {
					this.dragEventListener.onMotion(1, curEv);
				}
			}
		} else {
			if (this.touchDragListener != null) {
				this.touchDragListener.onTouch(1, curEv);
			}
		}
		updatePosition(curEv);
	}

	private TouchListener animatedDragListener;

	/**
	 * 拖动动作监听器
	 */
	private MotionListener dragEventListener;

	private TouchEventListener touchDragListener;

	private Refreshable dragCompleteListener;

	/**
	 * View脱离窗口时回调的监听器
	 */
	private HideListener hideListener;

	/**
	 * 绘制完成后回调的监听器
	 */
	private PositionListener drawCallback;

	/**
	 * 设置拖动动作监听器
	 */
	public void setDragEventListener(MotionListener l) {
		dragEventListener = l;
	}

	public void setHideListener(HideListener l) {
		hideListener = l;
	}

	/**
	 * Sets the endpoints, scale range and duration, then starts the animation; bookIndex and books
	 * are only forwarded to animStateListener.
	 */
	public void startDragAnimation(float sourceX, float destX, float sourceY, float destY, float sourceScale,
								   float destScale, long durationMillis, int bookIndex, int books) {
		animation.configure(sourceX, destX, sourceY, destY, sourceScale, destScale, bookIndex, books);
		animation.setDuration(durationMillis);
		startAnimation(animation);
	}

	/**
	 * 设置拖动完成监听器
	 *
	 * @param l 拖动完成监听器
	 */
	public void setDragCompleteListener(Refreshable l) {
		dragCompleteListener = l;
	}

	public void setTouchDragListener(TouchEventListener l) {
		touchDragListener = l;
	}

	public void setAnimatedDragListener(TouchListener l) {
		animatedDragListener = l;
	}


	public void reset() {
		lastY = 0.0f;
		lastEventTime = 0L;
		dragState = MODE_DRAG;
		pendingReset = false;
		dragging = false;
		animating = false;
		useAnimatedDrag = false;
		dragEnabled = false;
		ignoreTouch = true;
		translateX = 0.0f;
		translateY = 0.0f;
		startX = 0.0f;
		startY = 0.0f;
		endX = 0.0f;
		endY = 0.0f;
		scale = 1.0f;
		startScale = 1.0f;
		endScale = 1.0f;
	}

	public void setAnimStateListener(ActionListener l) {
		animStateListener = l;
	}

	public void setDrawCallback(PositionListener l) {
		this.drawCallback = l;
	}

	private void init(Context context) {

	}

	public BookDragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BookDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BookDragView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Always returns true. In fixed mode it returns at once without recording the event; down and
	 * pointer-down only record y and time; a move dispatches a drag move; up, cancel and every
	 * other action dispatch a drag end.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		if (dragState == BookDragView.MODE_FIXED) {
			return true;
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				ignoreTouch = true;
				dispatchDragMove(event);
				break;
			default:
				ignoreTouch = false;
				dispatchDragEnd(event);
		}

		// Recorded after dispatch so that the next move can be compared against this event.
		this.lastY = event.getY();
		this.lastEventTime = event.getEventTime();

		return true;
	}

	/**
	 * Consumes every event; only when ignoreTouch is false and the mode is not fixed does it act,
	 * and then it treats any event as a drag end.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (ignoreTouch) {
			return true;
		}

		if (dragState == MODE_FIXED) {
			return true;
		}

		dispatchDragEnd(event);
		return true;
	}

	public void setDragState(int state) {
		this.dragState = state;
	}

	public void notifyDragComplete() {
		if (dragCompleteListener != null) {
			dragCompleteListener.onRefresh();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		dragDrawable = drawable;
	}
}
