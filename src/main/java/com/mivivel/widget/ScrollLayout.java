package com.mivivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

/**
 * Vertical container whose first child can be scrolled out of view when there is more than one child.
 * 
 * - While dragging, ScrollLayout asks its parents not to intercept touch events.
 * - Upon releasing, it snaps to the nearest edge: fully scrolled if at least half of the first child's
 *   height has been scrolled, otherwise back to the top.
 */
public class ScrollLayout extends ViewGroup {

	public int touchSlop;

	// Minimum velocity for a release to count as a fling.
	public int flingThreshold;

	public int maxFlingVelocity;

	public Scroller scroller;

	public VelocityTracker velocityTracker;

	/**
	 * This is the height of the scrollable area.
	 */
	public int contentHeight;

	/**
	 * Whether this view is currently handling a vertical drag.
	 */
	public boolean isBeingDragged;

	public boolean isHorizontalDrag;

	/**
	 * The identifier of the pointer currently followed, or -1 if there is none.
	 */
	public int activePointerId = -1;

	/**
	 * The initial y pressed position. Does not change during one sequence of {@link MotionEvent}s.
	 */
	public float initialY;

	/**
	 * The previous pressed position. Updated during one sequence of {@link MotionEvent}s.
	 */
	public float lastMotionX;
	public float lastMotionY;
	public OnScrollChangeListener onScrollChangeListener;

	public ScrollLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * True only when the view sits exactly at 0 and the move is downward, or exactly at
	 * contentHeight and the move is upward; always false with no scrollable content.
	 */
	public boolean isAtEdge(int dy) {
		if (contentHeight == 0) {
			return false;
		}
		if (getScrollY() == 0) {
			return dy > 0;
		} else if (getScrollY() == contentHeight) {
			return dy < 0;
		}

		return false;

	}

	/**
	 * Sine based distance influence calculation.
	 * 
	 * @param f
	 *            normalized distance (0-1)
	 * 
	 * @return distance influence
	 */
	public final float distanceInfluence(float f) {
		// Maps 0..1 onto a symmetric range around 0, so the sine stays small and almost linear;
		// 0.5 gives 0.
		float factor = (float) ((f - 0.5f) * 0.4712389167638204);
		return (float) Math.sin(factor);
	}

	/**
	 * Takes into account <code>distance, view height and velocity</code> to
	 * calculate the scroll duration.
	 */
	public final int computeScrollDuration(int distance, float velocity) {
		final int height = getHeight();
		final int halfHeight = height / 2;
		// Clamped to 1, so any distance of a full height or more counts as one height; with height
		// 0 this divides by zero before clamping.
		final float distanceRatio = Math.min(1f, 1.0f * Math.abs(distance)
				/ height);
		final float influence = distanceInfluence(distanceRatio);
		// Ranges from about halfHeight * 0.77 to halfHeight * 1.23, since distanceInfluence maps
		// 0..1 to sin(-0.236)..sin(0.236).
		final float distanceInfluenceForSnapDuration = halfHeight
				+ (halfHeight * influence);

		velocity = Math.abs(velocity);

		int duration;
		if (velocity > 0) {
			// With velocity, duration falls as speed rises: height 1000, distance 500 gives
			// influence 0 and 500 px, so at 4000 px/s it is 4 * round(125) = 500 ms.
			duration = 4 * Math.round(1000 * Math.abs(distanceInfluenceForSnapDuration / velocity));
		} else {
			// Without velocity the time grows with distance: half a height gives 1.5 * 200 = 300
			// ms, and anything past two heights reaches the 600 ms cap.
			final float pageDelta = (float)Math.abs(distance) / height + 1;
			duration = (int)(pageDelta * 200);
		}
		return Math.min(duration, 600);
	}

	/**
	 * Whether the specified view, or one of its children under the given point, can scroll
	 * vertically in the given direction. {@code scrollX} and {@code scrollY} are the point's
	 * coordinates within {@code targetView}.
	 * 
	 * @param check whether {@code targetView} itself is tested
	 * @param direction vertical movement; the scroll check uses its opposite
	 * @return true if a view can scroll
	 */
	public boolean canChildScroll(View targetView, boolean check, int direction, int scrollX, int scrollY) {

		// If the view is a group then we need to check each child
		if (targetView instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) targetView;
			// Scroll site
			final int viewScrollX = targetView.getScrollX();
			final int viewScrollY = targetView.getScrollY();
			// Iterates across all the children in reverse order, starting with the last one
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				final View child = group.getChildAt(i);
				// The point's position in the group's content, including its scroll
				final int childPositionX = scrollX + viewScrollX;
				if (childPositionX >= child.getLeft() && childPositionX < child.getRight()
						&& (scrollY + viewScrollY) >= child.getTop() && (scrollY + viewScrollY) < child.getBottom()
						&& canChildScroll(child, true, direction, childPositionX - child.getLeft(),  scrollY + viewScrollY - child.getTop())) {
					return true;
				}
			}
		}
		// We have not found a child that can scroll. So base on our own view
		if (check) {
			// The sign is flipped because a downward finger move (positive dy) needs content that
			// can scroll toward its top.
			return ViewCompat.canScrollVertically(targetView, -direction);
		}

		return false;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/*
	 * Returns the index of {@code pointerId}, or 0 if {@code pointerId} is not found.
	 */
	public final int getValidPointerIndex(MotionEvent event, int pointerId) {
		int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
		// Falling back to index 0 keeps reading coordinates when the followed pointer is gone,
		// rather than passing -1 to getX or getY.
		if (pointerIndex == -1) {
			pointerIndex = 0;
		}
		return pointerIndex;
	}

	public final void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// 400dp
		flingThreshold = (int) (400 * context.getResources().getDisplayMetrics().density);
	}

	public boolean canScrollUp() {
		return getScrollY() > 0;
	}

	public int getScrollHeight() {
		return contentHeight;
	}

	/**
	 * Adds the pressed event to the {@link #velocityTracker} variable. If the tracker equals null
	 * then it is created first.
	 * 
	 * @param event the {@link MotionEvent}.
	 */
	public final void addVelocityTrackerEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * If the pointer going up is the active one, another pointer becomes active.
	 * 
	 * @param event The {@link MotionEvent}.
	 */
	public final void onSecondaryPointerUp(MotionEvent event) {
		final int pointerIndex = MotionEventCompat.getActionIndex(event);
		final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
		if (pointerId == activePointerId) {
			int newPointerIndex;
			// Only two pointers are considered: the other of indices 0 and 1 takes over.
			if (pointerIndex == 0) {
				newPointerIndex = 1;
			} else {
				newPointerIndex = 0;
			}
			activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
			lastMotionX = MotionEventCompat.getX(event, newPointerIndex);
			lastMotionY = MotionEventCompat.getY(event, newPointerIndex);
		}
	}

	public void smoothScrollToTop() {
		final int velocityY = 0;
		int upDelta = getScrollY();
		if (upDelta != 0) {
			upDelta = -upDelta;
		}
		else {
			return;
		}
		int duration = computeScrollDuration(upDelta, velocityY);
		scroller.startScroll(0, getScrollY(), 0, upDelta, duration);
		invalidate();
	}

	/**
	 * Check if we can scroll and keep within the bounds of the contentHeight.  
	 */
	public final boolean clampScrollBy(int pullDelta) {
		int currentScrollY = getScrollY();
		if (pullDelta > 0) {
			if (currentScrollY <= 0) {
				return false;
			}
			// Moving down by more than the current offset would go above the top, so the view is
			// pinned at 0 and the caller must not scroll further.
			if (pullDelta - currentScrollY > 0) {
				// overscroll
				scrollTo(0, 0);
				return false;
			}
		} else {
			if (currentScrollY >= contentHeight) {
				return false;
			}
			// Moving up past contentHeight is pinned at contentHeight; the scrollable range is
			// always 0..contentHeight.
			if (currentScrollY - pullDelta > contentHeight) {
				// overscroll
				scrollTo(0, contentHeight);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Recycle the {@link #velocityTracker}.
	 */
	public final void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Calls the parent's {@link #requestDisallowInterceptTouchEvent(boolean)} method with the {@code disallowIntercept} value.
	 */
	public final void requestParentDisallowIntercept(boolean disallowIntercept) {
		final ViewParent viewParent = getParent();
		if (viewParent != null) {
			viewParent.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}

	/**
	 * Scroll to an edge depending on <code>velocityY</code>, or to the nearest edge if it is too slow.
	 * @param velocityY vertical velocity in pixels per second
	 */
	public final void fling(float velocityY) {
		int scrollY = getScrollY();
		// Positive velocity is a downward finger move and returns to the top; a fast upward move
		// scrolls to contentHeight; slower releases snap by position.
		if (Math.abs(velocityY) > flingThreshold) {
			if (velocityY > 0) {
				if (scrollY > 0) {
					final int duration = computeScrollDuration(scrollY, velocityY);
					scroller.startScroll(0, getScrollY(), 0, -scrollY, duration);
					invalidate();
				}
			} else {
				int upDelta = contentHeight - scrollY;
				if (upDelta > 0) {
					int duration = computeScrollDuration(upDelta, velocityY);
					scroller.startScroll(0, getScrollY(), 0, upDelta, duration);
					invalidate();
				}
			}
		} else {
			snapToNearestEdge(scrollY);
		}
	}

	/**
	 * Scrolls fully to the end if the view is already scrolled.
	 */
	public final void snapToEnd() {
		if (canScrollUp()) {
			scrollTo(0, contentHeight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = MotionEventCompat.getActionMasked(event);
		final int actionIndex = MotionEventCompat.getActionIndex(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Remember where the motion event started, and that it's first pointer.
			activePointerId = MotionEventCompat.getPointerId(event, 0);
			lastMotionX = event.getX();
			initialY = event.getY();
			lastMotionY = initialY;
			isHorizontalDrag = false;
			// A press during a running snap animation stops it and takes over the drag at once, so
			// the next move is intercepted without waiting for the slop.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				isBeingDragged = true;
			} else {
				isBeingDragged = false;
			}
			break;
		case MotionEventCompat.ACTION_POINTER_DOWN:
			activePointerId = MotionEventCompat.getPointerId(event, actionIndex);
			lastMotionX = MotionEventCompat.getX(event, actionIndex);
			lastMotionY = MotionEventCompat.getY(event, actionIndex);
			break;
		case MotionEventCompat.ACTION_POINTER_UP:
			onSecondaryPointerUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isBeingDragged) {
				return true;
			}

			if (isHorizontalDrag) {
				return false;
			}

			final int pointerIndex = getValidPointerIndex(event, activePointerId);
			final float x = MotionEventCompat.getX(event, pointerIndex);
			final float xDiff = Math.abs(x - lastMotionX);

			final float y = MotionEventCompat.getY(event, pointerIndex);
			final float yDiff = y - lastMotionY;
			final float yAbsDiff = Math.abs(yDiff);
			final int yDiffCast = (int) yDiff;

			// Leave the gesture to this view's edge state or to a scrollable child
			if (yDiff != 0 && (isAtEdge(yDiffCast) || canChildScroll(this, false, yDiffCast, (int) x, (int) y))) {
				lastMotionX = x;
				lastMotionY = y;
				isHorizontalDrag = true;
				return false;
			}

			// Horizontal move > touchslop and vertical < half horizontal
			if (xDiff > touchSlop && (xDiff * 0.5f) > yAbsDiff) {
				isHorizontalDrag = true;
				return false;
			} else if (yAbsDiff > touchSlop) {
				// Start dragging and offset the last motion position by the touch slop
				isBeingDragged = true;
				requestParentDisallowIntercept(true);
				// Starts the drag at the slop boundary rather than the raw position, so the
				// content does not jump by the slop distance on the first scroll.
				lastMotionY = yDiff > 0 ? initialY + touchSlop : initialY - touchSlop;
				lastMotionX = x;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activePointerId = -1;
			recycleVelocityTracker();
			snapToNearestEdge(getScrollY());
			break;
		}
		return isBeingDragged;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {

		int left = getPaddingLeft();
		int top = getPaddingTop();

		if (getChildCount() > 1) {
			final View child = getChildAt(0);
			// Only the first child scrolls away, and only when another child follows it; with one
			// child or none the range is 0 and isAtEdge always fails.
			contentHeight = child.getMeasuredHeight();
		} else {
			contentHeight = 0;
		}
		
		// Stack the children vertically
		for (int i = 0; i < getChildCount(); i++) {
			int childHeight = getChildAt(i).getMeasuredHeight();
			int childWidth = getChildAt(i).getMeasuredWidth();

			int childBottom = top + childHeight;
			// Each child spans its measured width starting at the left padding.
			getChildAt(i).layout(left, top, left + childWidth, childBottom);
			top = childBottom;
		}

		if (changed) {
			// A layout change keeps an already scrolled view at the full offset, so a new
			// contentHeight does not leave it partly scrolled.
			snapToEnd();
		} 
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangeListener != null) {
			onScrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		addVelocityTrackerEvent(event);
		final int actionIndex = MotionEventCompat.getActionIndex(event);
		int pointerIndex;
		int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Abort the scroll if it is still animating.
			scroller.abortAnimation();

			// Remember where the motion event started, and that it's first pointer.
			activePointerId = MotionEventCompat.getPointerId(event, 0);
			lastMotionX = event.getX();
			initialY = event.getY();
			lastMotionY = initialY;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastMotionY = MotionEventCompat.getY(event, actionIndex);
			activePointerId = MotionEventCompat.getPointerId(event, actionIndex);
			break;
		case MotionEventCompat.ACTION_POINTER_UP:
			onSecondaryPointerUp(event);
			pointerIndex = getValidPointerIndex(event, activePointerId);
			lastMotionY = MotionEventCompat.getY(event, pointerIndex);
			break;
		case MotionEvent.ACTION_MOVE:
			pointerIndex = getValidPointerIndex(event, activePointerId);
			final float x = MotionEventCompat.getX(event, pointerIndex);
			final float y = MotionEventCompat.getY(event, pointerIndex);
			final float yDiff = y - lastMotionY;
			final float yAbsDiff = Math.abs(yDiff);

			if (!isBeingDragged) {
				if (yAbsDiff > touchSlop) {
					isBeingDragged = true;
					requestParentDisallowIntercept(true);
					lastMotionY = yDiff > 0 ? initialY + touchSlop : initialY - touchSlop;
					lastMotionX = x;
				}
				// Disallow parent from stealing touch events.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}

			if (isBeingDragged) {
				// Scroll to follow the motion event
				int pullDelta = (int) (y - lastMotionY);
				if (clampScrollBy(pullDelta)) {
					scrollBy(0, -pullDelta);
				}

				lastMotionY = y;
				lastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second and capped at the system maximum, matching
			// flingThreshold's units; the tracker was created by this event's
			// addVelocityTrackerEvent.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			fling(velocityTracker.getYVelocity());
			
			recycleVelocityTracker();
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Uses the scrollY parameter to determine the nearest edge and scrolls
	 * there.
	 */
	public final void snapToNearestEdge(int scrollY) {
		if (scrollY != 0 && scrollY != contentHeight) {
			// Snap to the end if at least half of the content height is scrolled.
			if (scrollY >= contentHeight / 2) {
				int moveDelta = contentHeight - scrollY;
				scroller.startScroll(0, scrollY, 0, moveDelta, computeScrollDuration(moveDelta, 0.0f));
			} else {
				scroller.startScroll(0, scrollY, 0, -scrollY, computeScrollDuration(scrollY, 0.0f));
			}

			invalidate();
		}
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	/**
	 * Set a listener that will be called when the scroll position of this view changes.
	 * 
	 * @param onScrollChangeListener the listener, or null
	 */
	public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
		this.onScrollChangeListener = onScrollChangeListener;
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public interface OnScrollChangeListener {
		/**
		 * Called when the scroll position of a view changes.
		 * 
		 * @param v
		 *            The view whose scroll position has changed.
		 * @param scrollX
		 *            Current horizontal scroll origin.
		 * @param scrollY
		 *            Current vertical scroll origin.
		 * @param oldScrollX
		 *            Previous horizontal scroll origin.
		 * @param oldScrollY
		 *            Previous vertical scroll origin.
		 */
		void onScrollChanged(ScrollLayout v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
	}
}
