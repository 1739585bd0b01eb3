/*
 * Turns a downward pull on scrollTarget, made while that view is already at its top, into progress
 * on refreshIndicator, and on release either starts a refresh or cancels the pull. Plain touches
 * go through onInterceptTouchEvent, which waits for the pointer to pass the touch slop, and then
 * through onTouchEvent, which reports the distance moved past that point. Nested scrolls go
 * through the parent callbacks, which add up unconsumed downward scroll in overscrollDistance and
 * release it when the nested scroll stops. The nestedScrollActive flag keeps the two paths apart,
 * and both scale distance by refreshTriggerDistance, which onLayout sets.
 */
package com.opera.android.startpage.layout.page_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import unnamed.RefreshIndicator;

/**
 * A subclass of the {@link FrameLayout} that performs the pull-down-to-refresh gesture.
 * It supports both touch and nested scroll events and reports the pull progress to
 * the refresh indicator.
 */
public class SwipeRefreshGestureHandler extends FrameLayout implements NestedScrollingChild, NestedScrollingParent {

    /**
     * Minimum downward travel in pixels, from the system's scaled touch slop, before a touch
     * counts as a pull.
     */
    private int touchSlop;
    /**
     * Y at which a drag counts as starting, set to initialTouchY plus touchSlop so the reported
     * pull begins near zero rather than at the slop.
     */
    private float touchOffset;
    /**
     * Y of the tracked pointer at ACTION_DOWN, used to measure travel against touchSlop.
     */
    private float initialTouchY;

    /**
     * Receives progress, start and cancel calls; when it is null, pulls are still tracked but
     * nothing is reported.
     */
    public RefreshIndicator refreshIndicator;
    /**
     * Set once the slop is crossed; onTouchEvent reports progress only while it is true, and up or
     * cancel clear it.
     */
    private boolean dragging;

    /**
     * Pull distance in pixels that counts as a full pull, which onLayout sets to a third of the
     * height truncated to an integer; progress fractions are capped at 1 against it.
     */
    private float refreshTriggerDistance;
    /**
     * Downward scroll left over by the nested child and the outer parent during one nested scroll;
     * upward scrolling shrinks it, and onStopNestedScroll releases it.
     */
    private float overscrollDistance;

    /**
     * True from onNestedScrollAccepted until onStopNestedScroll; while it is set, both touch
     * handlers return early so the same pull isn't counted twice.
     */
    private boolean nestedScrollActive;

    /**
     * Contains the ID of the pointer that is tracked for the pull gesture.
     * It is -1 if there is no such pointer.
     */
    private int activePointerId = -1;
    /**
     * Reused output buffer for what the outer nested parent consumes in onNestedPreScroll, so no
     * array is allocated per scroll event.
     */
    private final int[] parentConsumedBuffer = new int[2];
    /**
     * Reused buffer for how far this view moved in its window during dispatchNestedScroll; its y
     * part is added to the leftover scroll.
     */
    private final int[] windowOffsetBuffer = new int[2];
    /**
     * Keeps the accepted nested scroll axes while this view acts as a nested scrolling parent.
     */
    private final NestedScrollingParentHelper parentHelper;
    /**
     * Carries this view's own nested scroll calls up to an outer nested scrolling parent.
     */
    private final NestedScrollingChildHelper childHelper;

    public SwipeRefreshGestureHandler(Context context) {
        this(context, null);
    }

    public SwipeRefreshGestureHandler(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);

        /* The gesture handler can be put in a nested scroll layout, and still work. */
        setNestedScrollingEnabled(true);
    }

    /**
     * Maps a pull distance to a fraction of refreshTriggerDistance, capped at 1; 84 px against 396
     * gives about 0.21, and 500 px gives 1.
     */
    private void setRefreshProgress(float progress) {
        if (refreshIndicator != null) {
            float fraction = Math.min(1f, progress / refreshTriggerDistance);
            refreshIndicator.setProgress(fraction);
        }
    }

    /**
     * A distance reaching refreshTriggerDistance starts the refresh and any shorter one cancels
     * the pull, so with a trigger of 396, a pull of 396 starts and 395 cancels.
     */
    private void releasePull(float pullDistance) {
        if (refreshIndicator != null) {
            float fraction = Math.min(1f, pullDistance / refreshTriggerDistance);
            if (fraction >= 1f) {
                refreshIndicator.startRefresh();
            } else {
                refreshIndicator.cancelPull();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int height = getHeight();
        // A view 1200 px tall gives 1200 * 0.33 = 396; the value is recomputed on each layout, so
        // it follows size changes.
        refreshTriggerDistance = (int) (height * 0.33f);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A scrollTarget without nested scrolling can't stop this layout from intercepting, so the
        // pull can still be detected over it.
        if (scrollTarget == null || ViewCompat.isNestedScrollingEnabled(scrollTarget)) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean isDragEvent = false;
        if (scrollTarget != null) {
            final int action = ev.getActionMasked();

            if (canChildScrollUp() || nestedScrollActive) {
                // Fail fast if we're using nested scrolling
                // or the scroll target can scroll up.
                return isDragEvent;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Tracks the first pointer and clears dragging, so a new gesture never
                    // inherits an earlier drag.
                    activePointerId = ev.getPointerId(0);
                    dragging = false;

                    final float initialY = getPointerY(ev, activePointerId);
                    // getPointerY returns -1 when the pointer is not in the event.
                    if (initialY == -1) {
                        return isDragEvent;
                    }
                    initialTouchY = initialY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (activePointerId == -1) {
                        return isDragEvent;
                    }

                    final float y = getPointerY(ev, activePointerId);
                    if (y == -1) {
                        return isDragEvent;
                    }
                    final float yDiff = y - initialTouchY;
                    // With initialTouchY 100 and a slop of 16, a move to y 120 gives yDiff 20, so
                    // touchOffset becomes 116 and dragging starts.
                    if (yDiff > touchSlop && !dragging) {
                        touchOffset = initialTouchY + touchSlop;
                        dragging = true;
                        break;
                    }
                    break;

                // Moves tracking to a remaining pointer when the tracked one lifts.
                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(ev);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    activePointerId = -1;
                    break;
            }
            // The return value tells the framework whether to take the rest of the gesture from
            // children, which happens once dragging is set.
            isDragEvent = dragging;
        }

        return isDragEvent;
    }

    /**
     * Returns the y of the given pointer, or -1 when its index can't be found in this event.
     */
    private static float getPointerY(MotionEvent ev, int pointerId) {
        final int index = ev.findPointerIndex(pointerId);
        if (index < 0) {
            return -1;
        }
        return ev.getY(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Ignore the touch event if we have no scroll target.
        if (scrollTarget != null) {
            final int action = ev.getActionMasked();

            // Touches are dropped when the view is disabled, when the target can still scroll up,
            // or while a nested scroll is tracking the pull.
            if (!isEnabled() || canChildScrollUp() || nestedScrollActive) {
                return false;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    final int movePointerIndex = ev.findPointerIndex(activePointerId);
                    if (movePointerIndex < 0) {
                        return false;
                    }
                    final float y = ev.getY(movePointerIndex);
                    // Measured from touchOffset: with touchOffset 116 and y 200, the pull is 84
                    // px.
                    final float pullDistance = y - touchOffset;
                    if (dragging) {
                        // Moving back to or above the drag start returns false and leaves the last
                        // reported progress unchanged.
                        if (pullDistance > 0) {
                            setRefreshProgress(pullDistance);
                        } else {
                            return false;
                        }
                    }
                    break;
                }

                // A newly pressed finger becomes the tracked pointer, so the latest finger drives
                // the pull.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int index = ev.getActionIndex();
                    if (index < 0) {
                        return false;
                    }
                    activePointerId = ev.getPointerId(index);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(ev);
                    break;

                case MotionEvent.ACTION_UP: {
                    final int upPointerIndex = ev.findPointerIndex(activePointerId);
                    if (upPointerIndex < 0) {
                        return false;
                    }
                    final float y = ev.getY(upPointerIndex);
                    final float pullDistance = y - touchOffset;
                    // Releasing clears the drag before releasePull decides between starting the
                    // refresh and cancelling the pull.
                    dragging = false;
                    releasePull(pullDistance);
                    activePointerId = -1;
                    return false;
                }

                // A cancelled gesture never starts a refresh, however far it was pulled.
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    activePointerId = -1;
                    if (refreshIndicator != null) {
                        refreshIndicator.cancelPull();
                    }
                    return false;
            }
            // Returning true keeps this view receiving the rest of the gesture.
            return true;
        }

        return false;
    }

    /**
     * When the tracked pointer lifts, tracking moves to index 1 if it was at index 0, and to index
     * 0 otherwise; a pointer that isn't tracked lifting changes nothing.
     */
    private void onPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up.
            // Choose a new active pointer.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    // Nested Scroll implements

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Nested scrolls are accepted only for vertical scrolling, and only while the target can
        // still scroll up, so the pull is gathered from overscroll as the content reaches its top.
        return scrollTarget != null && isEnabled() && canChildScrollUp()
                && (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * canScrollVertically(-1) is true while content lies above the visible part; callers check
     * that scrollTarget is non-null before calling.
     */
    private boolean canChildScrollUp() {
        return scrollTarget.canScrollVertically(-1);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        // Records the axes first, so getNestedScrollAxes reports them while the scroll runs.
        parentHelper.onNestedScrollAccepted(child, target, axes);
        // Dispatch up to the nested parent.
        startNestedScroll(axes & View.SCROLL_AXIS_VERTICAL);
        // Reset the counter of how much pull distance has been collected.
        overscrollDistance = 0;
        nestedScrollActive = true;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // If a pull is in progress, upward scrolling first shrinks the pull distance.
        if (dy > 0 && overscrollDistance > 0) {
            // For example, with 30 px of pull gathered, an upward scroll of 10 is fully consumed
            // and leaves 20 px.
            if (dy > overscrollDistance) {
                consumed[1] = dy - (int) overscrollDistance;
                overscrollDistance = 0;
            } else {
                overscrollDistance -= dy;
                consumed[1] = dy;
            }
            // Progress is reported again so the indicator shrinks along with the pull.
            setRefreshProgress(overscrollDistance);
        }
        // Now let our nested parent consume the leftovers.
        final int[] parentConsumed = parentConsumedBuffer;
        // Only what this view left unconsumed is offered upward, and the parent's share is added
        // to consumed so the child sees the total.
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public void onStopNestedScroll(View view) {
        // Reset values for nested scrolling.
        parentHelper.onStopNestedScroll(view);
        // Clearing the flag lets touch handling resume for later gestures.
        nestedScrollActive = false;
        // A pull gathered by nested scrolling is released here in the same way as a touch release,
        // then reset for the next scroll.
        if (overscrollDistance > 0) {
            releasePull(overscrollDistance);
            overscrollDistance = 0;
        }

        // Dispatch up to our nested parent.
        stopNestedScroll();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        // Dispatch up to the nested parent first.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, windowOffsetBuffer);

        // Now let's handle the leftovers.
        int dy = dyUnconsumed + windowOffsetBuffer[1];
        // A negative dy is downward scroll nobody consumed; for example, dyUnconsumed -12 with no
        // window shift adds 12 px to the pull.
        if (dy < 0) {
            overscrollDistance += Math.abs(dy);
            setRefreshProgress(overscrollDistance);
        }
    }

    /**
     * This and the following NestedScrollingChild methods delegate to childHelper, which forwards
     * scrolls and flings to the outer nested scrolling parent.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                        offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Flings are not handled here; they go to the outer parent, whose answer is returned.
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY,
                                 boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    // The view that scroll is attached on
    public View scrollTarget;
}
