/*
 * An AdapterView that shows the entries of a HistoryAdapter as sections, each a header entry
 * followed by the non-header entries after it. It lays them out in one column, or in two columns
 * when dualPane is set. rebuildSections groups adapter positions into HistorySection child views
 * and positionSections gives each one a top and a column. Layout and scrolling then attach only
 * the sections, and the rows within them, that meet the viewport, and detached item views go to
 * static pools for reuse. Rows get click, long-click and swipe-to-dismiss handling from this view,
 * and a posted Runnable steps fling scrolling. While layoutState is non-null, an expand or
 * collapse layout is in progress: onLayout calls layoutContent instead of the plain visible-only
 * layout, and refreshLayout only flags a refresh.
 */
package com.opera.android.history;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.ResourceUtils;
import unnamed.FadingEdgeHelper;
import unnamed.HistoryAdapter;
import unnamed.ItemType;
import unnamed.HistoryEntry;
import unnamed.EntryGroup;
import unnamed.LayoutState;
import unnamed.AdapterDataObserver;
import unnamed.GestureListener;
import unnamed.ScrollBounds;
import unnamed.ScrollCallbacks;
import unnamed.SwipeDismissListener;
import unnamed.ScrollListener2;
import unnamed.SectionSnapshot;
import unnamed.LayoutSnapshot;
import unnamed.DimensionUtils;
import unnamed.LayoutHint;

/**
 * Implements the row listeners itself, so every row view attached by layoutItems reports its
 * clicks, long clicks and touches here; Runnable is the fling step that run() posts to itself.
 */
public class HistoryAdapterView extends AdapterView implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, Runnable {
    /**
     * Filled by recycleView and releaseViews and drained from the front by layoutItems.
     * releaseViews sends only a section's first view through the header check, because a header
     * can only be row 0.
     */
    static final List<View> recycledHeaderViews = new LinkedList<View>();
    static final List<View> recycledRowViews = new LinkedList<View>();
    /**
     * scrollHandler is built on this view and positionHelper on scrollHandler; layoutContent calls
     * scrollHandler.schedule() whenever ScrollBounds.update on positionHelper returns false.
     */
    private final ScrollCallbacks scrollHandler = new ScrollCallbacks(this);
    private final ScrollBounds positionHelper = new ScrollBounds(scrollHandler);
    private final Paint backgroundPaint = new Paint();
    /**
     * Passed to VelocityTracker.computeCurrentVelocity in ACTION_UP, so minFlingVelocity and
     * maxFlingVelocity are compared in these units.
     */
    private final int velocityUnits;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private HistoryAdapter historyAdapter;
    private GestureDetector gestureDetector;
    private FadingEdgeHelper fadingEdges;
    /**
     * Height from the last onMeasure spec; it sets the scroll range and which sections and rows
     * count as visible.
     */
    int viewportHeight;
    /**
     * Both are zero while no adapter is bound, and set by updateSectionMetrics otherwise; every
     * section height and row offset is derived from them.
     */
    int headerHeight;
    int itemHeight;
    /**
     * Loaded in onFinishInflate. updateDividerMetrics, layoutChildren and the section code read
     * its size, so they need inflation to have finished.
     */
    Bitmap shadowBitmap;
    /**
     * Taller of the two column bottoms from positionSections; onMeasure makes the view at least
     * this tall plus padding.
     */
    private int contentHeight;
    /**
     * Non-null only during an expand or collapse layout; run() aborts any fling while it is set.
     */
    public LayoutState layoutState;
    ScrollListener2 scrollListener;
    /**
     * A row whose entry is this one is laid out shifted right by its own width in layoutItems.
     */
    public HistoryEntry focusedEntry;
    boolean dualPane;
    private int dividerWidth = 2;
    private int sectionSpacing = dividerWidth;
    private final Paint dividerPaint = new Paint();
    private final Rect dividerRect = new Rect();
    private final AdapterDataObserver dataSetObserver = new AdapterDataObserver(this);
    /**
     * Sections in adapter order; the child index given to addViewInLayout follows this order among
     * the visible ones.
     */
    private final List<HistorySection> sections = new LinkedList<HistorySection>();
    /**
     * Holds the old sections only while rebuildSections runs, and is emptied at its end.
     */
    private final List<HistorySection> recycledSections = new LinkedList<HistorySection>();

    private int touchSlop;
    private boolean swiping;
    /**
     * dismissing and dismissAnimating are set together when a swipe dismiss starts, and are
     * cleared only through the static reset methods; ACTION_MOVE is ignored while dismissAnimating
     * is true.
     */
    private boolean dismissing;
    private boolean dismissAnimating;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, so that deltas stay correct while the row
     * itself is translated.
     */
    private PointF touchDownPoint = new PointF();
    private long dismissAnimationDuration;
    private boolean interactionLocked;
    /**
     * Set when a long-click listener consumes the press, and cleared on the next ACTION_DOWN;
     * while set, ACTION_MOVE never starts a swipe.
     */
    private boolean longClicked;

    /**
     * Static accessors give outside helpers access to private state; each setter returns the value
     * it stored.
     */
    public static Scroller setScroller(HistoryAdapterView h, Scroller scroller) {
        h.scroller = scroller;
        return scroller;
    }

    public static HistoryAdapter getHistoryAdapter(HistoryAdapterView h) {
        return h.historyAdapter;
    }

    public static boolean setInteractionLocked(HistoryAdapterView h, boolean b) {
        h.interactionLocked = b;
        return b;
    }

    public static int getItemPosition(View view) {
        return getViewPosition(view);
    }

    public static LayoutState getLayoutState(HistoryAdapterView h) {
        return h.layoutState;
    }

    /**
     * Ends the animated-layout mode: afterwards onLayout goes back to layoutChildren and
     * refreshLayout rebuilds at once.
     */
    public static LayoutState clearLayoutState(HistoryAdapterView h) {
        h.layoutState = null;
        return null;
    }

    public static void scrollToOffset(HistoryAdapterView h, int i) {
        h.scrollToY(i);
    }

    public static void requestRefresh(HistoryAdapterView h) {
        h.refreshLayout();
    }

    public static boolean resetDismissing(HistoryAdapterView h) {
        h.dismissing = false;
        return false;
    }

    public static boolean resetDismissAnimating(HistoryAdapterView h) {
        h.dismissAnimating = false;
        return false;
    }

    public static Scroller getScroller(HistoryAdapterView h) {
        return h.scroller;
    }

    public static int getMaxScrollOffset(HistoryAdapterView h) {
        return h.computeMaxScroll();
    }

    public static boolean isDismissing(HistoryAdapterView h) {
        return h.dismissing;
    }

    public static int getTouchSlop(HistoryAdapterView h) {
        return h.touchSlop;
    }

    @Override
    public Adapter getAdapter() {
        return historyAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        bindAdapter((HistoryAdapter) adapter);
    }

    /**
     * Unlike the two other constructors, this one does not call initialize, so the fields it sets
     * keep their default values.
     */
    public HistoryAdapterView(Context context) {
        super(context);
        velocityUnits = getContext().getResources().getInteger(R.integer.velocity_units);
    }

    public HistoryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        velocityUnits = getContext().getResources().getInteger(R.integer.velocity_units);
        initialize(context, attrs);
    }

    public HistoryAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        velocityUnits = getContext().getResources().getInteger(R.integer.velocity_units);
        initialize(context, attrs);
    }

    /**
     * Header views go to recycledHeaderViews and all other views to recycledRowViews.
     * layoutItems takes headers from the first list and rows from the second. Both lists are
     * static, so the pools are shared by every instance.
     */
    private static void recycleView(View view) {
        if (HistoryAdapterView.getEntry(view).getType() == ItemType.HEADER) {
            recycledHeaderViews.add(view);
        } else {
            recycledRowViews.add(view);
        }
    }

    public final boolean hasLayoutState() {
        return layoutState != null;
    }

    /**
     * Passes the pooled view, or null when its pool is empty, to the adapter, and tags the result
     * with its adapter position; getViewPosition, clicks and drawChild all read that tag.
     */
    private View obtainItemView(View old, int position) {
        View v = historyAdapter.getView(position, old, this);
        v.setTag(R.id.tag_item_position, position);
        return v;
    }

    private void initialize(Context context, AttributeSet attrs) {
        fadingEdges = FadingEdgeHelper.create(this, context, attrs);
        dualPane = context.getResources().getBoolean(R.bool.featureDualPane);
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        // The fling threshold for a dismiss is the platform minimum fling velocity multiplied by a
        // resource factor.
        minFlingVelocity = getContext().getResources().getInteger(R.integer.swipe_to_dismiss_fling_velocity_mult) * config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        dismissAnimationDuration = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Scrolling and flinging of the whole list come from this detector; with no double-tap
        // listener, taps are not checked for double taps.
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        gestureDetector.setOnDoubleTapListener(null);
        shadowBitmap = ((BitmapDrawable) ResourceUtils.getDrawable(getContext(), R.drawable.shadow)).getBitmap();
        // Must run after the shadow bitmap is loaded, because it reads the bitmap's width.
        updateDividerMetrics();
        dividerPaint.setColor(ResourceUtils.getColor(getContext(), R.color.md_divider_black));
        setWillNotDraw(false);
    }

    private void updateDividerMetrics() {
        Resources resources = getResources();
        // The divider takes the parity of the shadow width: an even shadow width gives 2 px and an
        // odd one 1 px, for example a 7 px shadow gives 1.
        dividerWidth = (shadowBitmap.getWidth() % 2 == 0) ? 2 : 1;
        if (!dualPane) {
            sectionSpacing = resources.getDimensionPixelSize(R.dimen.panel_section_spacing);
        } else {
            sectionSpacing = dividerWidth;
        }
    }

    @Override
    public void setSelection(int i) {
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Does nothing for the adapter already bound. Otherwise it moves the data-set observer to the
     * new adapter, takes row and header heights from resources (or zero without an adapter) and
     * rebuilds through refreshLayout.
     */
    public final void bindAdapter(HistoryAdapter historyAdapter) {
        if (this.historyAdapter != historyAdapter) {
            if (this.historyAdapter != null) {
                this.historyAdapter.unregisterDataSetObserver(dataSetObserver);
            }
            this.historyAdapter = historyAdapter;
            if (this.historyAdapter != null) {
                this.historyAdapter.registerDataSetObserver(dataSetObserver);
                updateSectionMetrics();
            } else {
                itemHeight = 0;
                headerHeight = 0;
            }
            refreshLayout();
        }
    }

    /**
     * Always returns true, so this view keeps receiving the rest of a gesture it has started
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Steals the gesture from a row whenever the detector's listener reports the event as
        // handled.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        if (!interactionLocked) {
            // Position comes from the tag set in obtainItemView; the id is always 0.
            int position = getViewPosition(view);
            OnItemClickListener onItemClickListener = getOnItemClickListener();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, view, position, 0);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (interactionLocked) {
            return false;
        }
        int position = getViewPosition(view);
        OnItemLongClickListener onItemLongClickListener = getOnItemLongClickListener();
        if (onItemLongClickListener == null) {
            return false;
        }
        // longClicked is set only when the listener consumes the event, so an unconsumed long
        // press still allows a swipe.
        if (onItemLongClickListener.onItemLongClick(this, view, position, 0)) {
            longClicked = true;
            return true;
        }
        return false;
    }

    /**
     * Swipe-to-dismiss for a row. Returning false lets the row's own onTouchEvent handle the
     * event, so taps and presses still work whenever no swipe is in progress. ACTION_CANCEL and
     * other actions fall through and return false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        int viewWidth = getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                longClicked = false;
                if (interactionLocked) {
                    break;
                }
                touchDownPoint.set(event.getRawX(), event.getRawY());
                resetVelocityTracker();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // Returning true below means the row would not see the down event, so it is
                // forwarded by hand to start the row's press and click handling.
                view.onTouchEvent(event);
                handled = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // An up after an unswiped gesture returns false, so the row gets it and a click
                // can fire; the tracker is then left for the next ACTION_DOWN to recycle.
                if (velocityTracker == null || !swiping) {
                    break;
                }
                float deltaX = event.getRawX() - touchDownPoint.x;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(velocityUnits);
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Dismiss when dragged past half the list width, or on a fling whose horizontal
                // speed lies within the fling range and beats the vertical speed. For example,
                // with width 400 a 210 px drag dismisses in the drag's direction, while a 100 px
                // drag needs a qualifying fling, whose sign then sets the direction.
                if (Math.abs(deltaX) > viewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX) {
                    dismiss = true;
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                if (dismiss) {
                    dismissing = true;
                    dismissAnimating = true;
                    // Slides the row fully off the list's width and fades it out;
                    // SwipeDismissListener gets the row when the animation ends.
                    view.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0).setDuration(
                            dismissAnimationDuration).setListener(new SwipeDismissListener(this, view));
                } else {
                    // Not dismissed: the row animates back to rest.
                    view.animate().translationX(0).alpha(1).setDuration(dismissAnimationDuration).setListener(null);
                }
                resetVelocityTracker();
                touchDownPoint.set(0, 0);
                swiping = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || interactionLocked || dismissAnimating || longClicked) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - touchDownPoint.x;
                float deltaY = event.getRawY() - touchDownPoint.y;
                // A swipe starts once horizontal travel is more than twice the vertical travel and
                // more than half the touch slop (integer halved). With a slop of 16, a move of dx
                // 10 and dy 4 qualifies, while dx 10 and dy 6 does not.
                if ((Math.abs(deltaX) > Math.abs(deltaY) * 2) && (Math.abs(deltaX) > touchSlop / 2)) {
                    swiping = true;
                    // Keeps ancestors from taking the gesture, and the cancel event below ends the
                    // row's pressed and long-press handling.
                    requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    // The copy keeps the original pointer index bits but becomes ACTION_CANCEL.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex()
                            << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    // Alpha falls linearly to 0 at half the list width: with width 400, dx 100
                    // gives 0.5 and dx 200 or more gives 0.
                    view.setAlpha(Math.max(0, Math.min(1, 1 - 2 * Math.abs(deltaX) / viewWidth)));
                    handled = true;
                }
                break;
            }
        }
        return handled;
    }

    /**
     * Recycles the tracker, and the null afterwards is what ACTION_UP and ACTION_MOVE test to know
     * a gesture is being tracked.
     */
    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
    }

    /**
     * One fling step; scroller must be set before this is posted. An animated layout cancels the
     * fling outright. Otherwise the position is clamped to [0, max scroll], and the fling ends on
     * finishing or touching either edge. With max scroll 900 and current y 950, it scrolls to 900
     * and drops the scroller. Otherwise it reposts itself after 16 ms.
     */
    @Override
    public void run() {
        int scrollY;
        if (hasLayoutState()) {
            scroller.abortAnimation();
            scroller = null;
            return;
        }
        scroller.computeScrollOffset();
        int newY = scroller.getCurrY();
        int maxScroll = computeMaxScroll();
        if (scroller.isFinished() || newY <= 0 || newY >= maxScroll) {
            scrollY = Math.min(maxScroll, Math.max(0, newY));
            scroller.abortAnimation();
            this.scroller = null;
        } else {
            scrollY = newY;
            postDelayed(this, 16L);
        }
        scrollToY(scrollY);
    }

    /**
     * Every vertical scroll in this class goes through here, and the horizontal offset is kept.
     */
    private void scrollToY(int y) {
        if (y == getScrollY()) {
            return;
        }
        scrollTo(getScrollX(), y);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Each scroll change attaches and detaches sections and rows for the new viewport, with no
        // forced relayout of rows already placed.
        layoutChildren(getMeasuredWidth(), false, true);
        if (scrollListener != null) {
            scrollListener.onScrollChanged();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (dualPane) {
            // Centres the divider in the padded width, under the children: with width 800, no
            // padding and a 2 px divider, it covers x 399 to 401.
            int x = getPaddingLeft() + (width - dividerWidth) / 2;
            dividerRect.set(x, 0, x + dividerWidth, getMeasuredHeight());
            canvas.drawRect(dividerRect, dividerPaint);
        }
        super.dispatchDraw(canvas);
        fadingEdges.draw(canvas, this, getTopFadingEdgeStrength(), getBottomFadingEdgeStrength());
    }

    @Override
    public int getVerticalFadingEdgeLength() {
        return fadingEdges.fadingEdgeLength;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used whatever the mode; getMeasuredWidth below still holds the previous
        // width, so a width change marks every section for a full relayout.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        viewportHeight = height;
        if (width != getMeasuredWidth()) {
            for (HistorySection section : sections) {
                section.requestRelayout();
            }
        }
        // The view is at least as tall as its content, so the scroll range is measured height
        // minus viewport. With viewport 1000, content 2500 and no padding, the range is 1500, and
        // a scrollY of 1800 is pulled back to 1500.
        setMeasuredDimension(width, Math.max(height, verticalPadding + contentHeight));
        scrollToY(Math.max(0, Math.min(getScrollY(), computeMaxScroll())));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childWidth = right - left;
        if (layoutState == null) {
            layoutChildren(childWidth, false, true);
        } else {
            layoutContent(childWidth);
        }
    }

    /**
     * Once the state is finished, calls return at once until layoutState is replaced or cleared.
     * Each pass ends by snapshotting the sections and asking ScrollBounds whether the layout is
     * settled; if it is not, scrollHandler is scheduled.
     */
    public final void layoutContent(int childWidth) {
        if (layoutState.finished) {
            return;
        }
        if (layoutState.expanding) {
            // Expanding: lay out every row of each visible section, not just those in the
            // viewport.
            layoutChildren(childWidth, false, false);
        } else {
            // Position the sections without the collapsing rows, but lay out every row of the
            // collapsing section so it can be animated; the collapsed count stays in effect afterwards.
            HistorySection group = layoutState.sectionAt(layoutState.sectionIndex);
            int collapsingCount = layoutState.count;
            // For example, a section of 6 entries collapsing 3 is positioned with 3, laid out with
            // all 6 (forced, so attached rows are re-measured and re-placed), and left at 3.
            group.itemCount -= collapsingCount;
            positionSections();
            for (HistorySection section : sections) {
                section.releaseViews();
            }
            group.itemCount += collapsingCount;
            layoutChildren(childWidth, true, false);
            group.itemCount -= collapsingCount;
        }
        layoutState.snapshot = snapshotLayout();
        if (!ScrollBounds.update(positionHelper, layoutState.sectionIndex, layoutState.snapshot, shadowBitmap.getWidth())) {
            scrollHandler.schedule();
        } else {
            layoutState.finished = true;
        }
    }

    /**
     * In dual pane, each column is half of the padded width less the shadow, widened by the
     * shadow, and the right column starts at the end of the narrow half, so the columns overlap by
     * the shadow width. With a padded width of 1000 and a 20 px shadow, the left column spans 0 to
     * 510 and the right one 490 to 1000.
     */
    private void layoutChildren(int childWidth, boolean force, boolean visibleOnly) {
        int leftOffset = getPaddingLeft();
        int width = childWidth - getPaddingRight();
        width -= leftOffset;
        int shadowWidth = shadowBitmap.getWidth();
        int columnWidth;
        if (dualPane) {
            width = (width - shadowWidth) / 2;
            columnWidth = width + shadowWidth;
        } else {
            columnWidth = width;
        }
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int index = 0;
        for (HistorySection section : sections) {
            boolean visible;
            boolean attachedToWindow = section.getParent() != null;
            // Normal mode: a section is visible when it meets [scrollY, scrollY + viewportHeight).
            if (layoutState == null || !layoutState.expanding) {
                int sectionTop = section.sectionTop;
                int sectionBottom = section.getSectionHeight() + sectionTop;
                int scrollTop = getScrollY();
                int scrollBottom = scrollTop + viewportHeight;
                visible = sectionBottom > scrollTop && sectionTop < scrollBottom;
            } else {
                // Expanding mode: sections after the anchor position are shifted back by the
                // inserted count before being compared with the visible range. With position 10
                // and count 4, a section starting at 20 is tested as 16.
                int startIndex = section.startIndex;
                if (startIndex > layoutState.position) {
                    startIndex -= layoutState.count;
                }
                visible = layoutState.firstVisiblePosition <= startIndex && startIndex <= layoutState.lastVisiblePosition;
            }
            if (!visible) {
                // A hidden section is detached and gives its item views back to the pools.
                if (attachedToWindow) {
                    removeViewInLayout(section);
                }
                section.releaseViews();
            } else {
                if (!attachedToWindow) {
                    ViewGroup.LayoutParams params = section.getLayoutParams();
                    if (params == null) {
                        params = generateDefaultLayoutParams();
                    }
                    // index counts only the visible sections, so child order matches the sections
                    // list.
                    addViewInLayout(section, index, params, true);
                }
                int left = section.rightColumn ? leftOffset + width : leftOffset;
                int top = section.sectionTop;
                // A section needing relayout is measured and laid out, which runs its onLayout and
                // layoutItems. One already laid out is only moved to its new place and updates its
                // rows.
                if (!section.laidOut) {
                    section.measure(widthMeasureSpec, heightMeasureSpec);
                    section.layout(left, top, left + columnWidth, section.getSectionHeight() + top);
                } else {
                    section.offsetLeftAndRight(left - section.getLeft());
                    section.offsetTopAndBottom(top - section.getTop());
                    section.layoutItems(force, visibleOnly);
                }
                index++;
            }
        }
        invalidate();
    }

    /**
     * Rebuilds sections from the adapter, reusing old HistorySection objects in order; every old
     * section first gives back its views. Unused old sections are dropped at the end.
     */
    public final void rebuildSections() {
        if (!this.sections.isEmpty()) {
            this.recycledSections.addAll(this.sections);
            this.sections.clear();
        }
        for (HistorySection section : this.recycledSections) {
            section.releaseViews();
        }
        List<HistorySection> newSections = new ArrayList<HistorySection>();
        int count = historyAdapter != null ? historyAdapter.getCount() : 0;
        int itemCount;
        // Each step treats entry i as a header and jumps past it and the rows after it. A header
        // with no rows gets no section. For entries H a b H H c, the sections are sized 3 at 0 and
        // 2 at 4, and the header at 3 is skipped.
        for (int i = 0; i < count; i = i + 1 + itemCount) {
            historyAdapter.entryAt(i);
            itemCount = countItemsAfter(i + 1);
            if (itemCount > 0) {
                HistorySection recycle;
                if (this.recycledSections.isEmpty()) {
                    recycle = new HistorySection(this, getContext());
                } else {
                    recycle = this.recycledSections.remove(0);
                }
                int sectionSize = 1 + itemCount;
                // A section whose range changed also gets a fresh release, which marks it for
                // relayout.
                if (!(recycle.startIndex == i && recycle.itemCount == sectionSize)) {
                    recycle.startIndex = i;
                    recycle.itemCount = sectionSize;
                    recycle.releaseViews();
                }
                newSections.add(recycle);
            }
        }
        this.sections.addAll(newSections);
        positionSections();
        this.recycledSections.clear();
    }

    /**
     * Single pane stacks sections down one column. In dual pane, fixedBottom is the right column's
     * bottom, starting one header height down. A section goes right whenever the left column
     * reaches further down, and when the two bottoms are equal the right one is pushed down one
     * row first. With header 100, item 50 and heights 200, 150, 150, the tops are left 0, right
     * 100, then left 200, and contentHeight is 350.
     */
    private void positionSections() {
        int y = 0;
        int fixedBottom = headerHeight;
        for (HistorySection section : sections) {
            if (y == fixedBottom) {
                fixedBottom += itemHeight;
            }
            int height = section.getSectionHeight();
            boolean inLeftColumn = !(dualPane && y > fixedBottom);
            if (inLeftColumn) {
                section.sectionTop = y;
                y += height;
                section.rightColumn = false;
            } else {
                section.sectionTop = fixedBottom;
                fixedBottom += height;
                section.rightColumn = true;
            }
        }
        contentHeight = Math.max(y, fixedBottom);
    }

    /**
     * Counts consecutive non-header entries from start; it returns 0 when start is a header or at
     * the end.
     */
    private int countItemsAfter(int start) {
        int end;
        for (end = start; end < historyAdapter.getCount() && historyAdapter.entryAt(end).getType() != ItemType.HEADER; end++) {
        }
        return end - start;
    }

    private void updateSectionMetrics() {
        itemHeight = getResources().getDimensionPixelSize(R.dimen.panel_item_size);
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.panel_header_size);
        // In dual pane the shadow's height is added to the header and the result is rounded up to
        // whole rows: header 56, shadow 10 and row 48 give 66, rounded up to 96. This needs a
        // non-zero itemHeight.
        if (dualPane) {
            headerHeight += shadowBitmap.getHeight();
            int rowCount = (headerHeight + itemHeight - 1) / itemHeight;
            headerHeight = itemHeight * rowCount;
        }
        this.headerHeight = headerHeight;
    }

    private int computeMaxScroll() {
        // Never negative, so content shorter than the viewport cannot scroll.
        return Math.max(0, getMeasuredHeight() - viewportHeight);
    }

    static HistoryEntry getEntry(View view) {
        // Reads the entry stored in the view's tag by whoever built the view, and yields null when
        // no entry is set.
        return (HistoryEntry) view.getTag(R.id.tag_entry_id);
    }

    private static int getViewPosition(View view) {
        // Unboxes the tag set by obtainItemView, so only views that came through it can be passed.
        return (Integer) view.getTag(R.id.tag_item_position);
    }

    private void refreshLayout() {
        // During an animated layout, a rebuild would disturb the sections being animated, so only
        // a pending flag is set.
        if (hasLayoutState()) {
            layoutState.refreshPending = true;
        } else {
            DimensionUtils.reset(this);
            rebuildSections();
            requestLayout();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // Only the scroll offset is saved beside the superclass state. On restore it is applied
        // before measuring, and onMeasure then clamps it to the new range.
        bundle.putInt("scrollY", getScrollY());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            scrollToY(bundle.getInt("scrollY", 0));
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    public final void insertGroup(EntryGroup group, int position) {
        // The snapshot is taken before the insert, so layoutState keeps the old geometry. Entries
        // go into the adapter's list after position without any data-set notification, and
        // sections are then rebuilt in expanding mode.
        layoutState = new LayoutState(snapshotLayout(), position
                , group.entries.size(), true);
        historyAdapter.entries.addAll(position + 1, group.entries);
        rebuildSections();
        layoutContent(getWidth());
    }

    public final void expandSection(int position) {
        // Expanding layout anchored at position - 1 with a count of 1, over sections rebuilt from
        // the current adapter data.
        layoutState = new LayoutState(snapshotLayout(), position - 1, 1, true);
        rebuildSections();
        layoutContent(getWidth());
    }

    /**
     * Runs the action at once during another animated layout, or when the anchor's section already
     * has itemCount + 2 attached item views. Otherwise it starts a collapsing layout and gives the
     * action to scrollHandler to run when that finishes.
     */
    public final void runAfterLayout(int position, int itemCount, Runnable action) {
        if (hasLayoutState()) {
            action.run();
            return;
        }
        LayoutState layoutState = new LayoutState(snapshotLayout(), position
                - 1, 1, false);
        if (layoutState.sectionAt(layoutState.sectionIndex).itemViews.size() == itemCount + 2) {
            action.run();
        } else {
            this.layoutState = layoutState;
            scrollHandler.onFinished = action;
            layoutContent(getWidth());
        }
    }

    public final LayoutSnapshot snapshotLayout() {
        // One snapshot per current section, in list order, taken before any change so the old and
        // new layouts can be compared.
        List<SectionSnapshot> sections = new ArrayList<SectionSnapshot>(this.sections.size());
        for (HistorySection section : this.sections) {
            sections.add(new SectionSnapshot(section));
        }
        return new LayoutSnapshot(sections);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isDualPane = getResources().getBoolean(R.bool.featureDualPane);
        // Only a change of pane mode matters here: header rounding and divider width depend on it,
        // and they must be updated before the rebuild repositions the sections.
        if (dualPane != isDualPane) {
            dualPane = isDualPane;
            updateSectionMetrics();
            updateDividerMetrics();
            rebuildSections();
        }
    }

    /**
     * One header and its rows, covering adapter positions startIndex to startIndex + itemCount -
     * 1, where row 0 is the header. Only rows in the visible range are attached; itemViews holds
     * them in row order starting at firstVisibleRow.
     */
    public static class HistorySection extends ViewGroup {
        final HistoryAdapterView host;
        int startIndex;
        /**
         * Includes the header, so a section holds at least 2 entries once built by
         * rebuildSections.
         */
        int itemCount;
        boolean rightColumn;
        /**
         * Content y from positionSections; layoutChildren places the section there.
         */
        public int sectionTop;
        /**
         * False after requestRelayout; layoutChildren then measures and lays the section out in
         * full instead of just moving it.
         */
        boolean laidOut;
        final List<View> itemViews = new LinkedList<View>();
        /**
         * Cached by onMeasure and onLayout for laying out the item views.
         */
        private int childWidthSpec;
        private int childHeightSpec;
        private int childLeft;
        /**
         * Range of attached rows; -1 means none are attached.
         */
        private int firstVisibleRow = -1;
        private int lastVisibleRow = -1;
        private final Rect bounds = new Rect();
        private final int[] visibleRange = new int[2];
        /**
         * Pixels of an expansion still to be shown; drawChild shifts and clips rows by it.
         */
        private int expandRemaining;
        /**
         * Bottom of the row at layoutState.position, captured during an animated layout for
         * drawChild's clip line.
         */
        private int anchorBottom = -1;
        /**
         * -1 means no slide in progress; isSliding also checks translation.
         */
        private float slideProgress = -1.0F;

        public HistorySection(HistoryAdapterView host, Context context) {
            super(context);
            this.host = host;
        }

        @LayoutHint
        public void setExpandRemaining(int expandRemaining) {
            if (this.expandRemaining != expandRemaining) {
                this.expandRemaining = expandRemaining;
                invalidate();
            }
        }

        /**
         * Detaches every item view and sends it back to the pools, empties the row range and
         * forces a full relayout.
         */
        public final void releaseViews() {
            lastVisibleRow = -1;
            firstVisibleRow = -1;
            requestRelayout();
            removeAllViewsInLayout();
            if (!itemViews.isEmpty()) {
                HistoryAdapterView.recycleView(itemViews.remove(0));
                recycledRowViews.addAll(itemViews);
                itemViews.clear();
            }
        }

        public final void requestRelayout() {
            laidOut = false;
            requestLayout();
        }

        /**
         * Works out which rows meet the viewport, keeps the attached rows that stay in range,
         * recycles the rest and attaches and lays out the new ones. With force it re-places rows
         * already attached; without visibleOnly it lays out all rows.
         */
        final void layoutItems(boolean force, boolean visibleOnly) {
            int[] offsets = visibleRange;
            HistoryAdapterView historyAdapterView = (HistoryAdapterView) getParent();
            int scrollTop = historyAdapterView.getScrollY();
            int scrollBottom = scrollTop + historyAdapterView.viewportHeight;
            int top = sectionTop;
            int bottom = getSectionHeight() + top;
            // Visible part of the section in pixels relative to its top, or 0 to 0 when it is off
            // screen.
            if (top < scrollBottom && bottom > scrollTop) {
                offsets[0] = Math.max(scrollTop, top) - top;
                offsets[1] = Math.min(scrollBottom, bottom) - top;
            } else {
                offsets[0] = 0;
                offsets[1] = 0;
            }
            int topOffset = offsets[0];
            int bottomOffset = offsets[1];
            // Turn the visible pixel range into a row range; row 0 is the header.
            if (topOffset <= host.headerHeight) {
                offsets[0] = 0;
            } else {
                // With header 100, item 50, section top 1000, scrollY 1120, viewport 200 and 6
                // entries, the pixel range 120 to 320 gives rows 1 to 5.
                offsets[0] = ((topOffset - host.headerHeight) / host.itemHeight) + 1;
            }
            offsets[1] = Math.min(itemCount - 1, ((bottomOffset - topOffset + host.itemHeight - 1) / host.itemHeight) + offsets[0]);
            int firstRow = offsets[0];
            int lastRow = visibleOnly ? offsets[1] : itemCount - 1;
            // Same rows as last time and nothing forced: nothing to do.
            if (!force && firstRow == firstVisibleRow && lastRow == lastVisibleRow) {
                return;
            }
            if (firstVisibleRow >= 0 && lastVisibleRow >= 0) {
                if (firstRow <= lastVisibleRow && lastRow >= firstVisibleRow) {
                    // On overlap, rows past the new last row are trimmed first at a fixed index,
                    // because each removal shifts later views down, and then rows before the new
                    // first row from the front. From rows 2 to 8 to rows 4 to 6, index 5 is
                    // removed twice, then index 0 twice.
                    int removeIndex = lastRow + 1 - firstVisibleRow;
                    for (int row = lastRow + 1; row <= lastVisibleRow; row++) {
                        View removed = itemViews.remove(removeIndex);
                        removeViewInLayout(removed);
                        HistoryAdapterView.recycleView(removed);
                    }
                    for (int row = firstVisibleRow; row < firstRow; row++) {
                        View removed = itemViews.remove(0);
                        removeViewInLayout(removed);
                        HistoryAdapterView.recycleView(removed);
                    }
                } else {
                    // With no overlap, all views go back; the old range is still used below, but
                    // no new row can fall within it, so no view is treated as reused.
                    removeAllViewsInLayout();
                    if (!itemViews.isEmpty()) {
                        HistoryAdapterView.recycleView(itemViews.remove(0));
                        recycledRowViews.addAll(itemViews);
                        itemViews.clear();
                    }
                }
            }
            if (host.layoutState != null && !host.layoutState.finished) {
                anchorBottom = -1;
            }
            int rowTop = getPaddingTop();
            // rowTop starts at the top of firstRow: padding, plus the header, plus one item height
            // per row between.
            if (firstRow > 0) {
                rowTop += host.headerHeight + ((firstRow - 1) * host.itemHeight);
            }
            for (int row = firstRow; row <= lastRow; row++) {
                View child;
                boolean reused = row >= firstVisibleRow && row <= lastVisibleRow;
                if (reused) {
                    // Rows before the old first one are inserted in order ahead of it, so by the
                    // time a kept row is reached its index is row - firstRow.
                    child = itemViews.get(row - firstRow);
                } else {
                    if (row == 0) {
                        child = host.obtainItemView(recycledHeaderViews.isEmpty() ? null : recycledHeaderViews.remove(0), startIndex);
                    } else {
                        child = host.obtainItemView(recycledRowViews.isEmpty() ? null : recycledRowViews.remove(0), startIndex + row);
                        // The flag forces measuring below even when the recycled view's width
                        // already matches.
                        child.setTag(R.id.tag_layout_requested, Boolean.TRUE);
                        child.requestLayout();
                    }
                    itemViews.add(row - firstRow, child);
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    if (params == null) {
                        params = generateDefaultLayoutParams();
                    }
                    addViewInLayout(child, row - firstRow, params, true);
                }
                if (!reused || force) {
                    Object layoutRequested = child.getTag(R.id.tag_layout_requested);
                    // Children are measured only when their width differs from the cached spec or
                    // a layout request was flagged.
                    boolean needsMeasure = child.getMeasuredWidth() != MeasureSpec.getSize(childWidthSpec)
                            || (layoutRequested != null && (Boolean) layoutRequested);
                    if (needsMeasure) {
                        child.measure(childWidthSpec, childHeightSpec);
                        child.setTag(R.id.tag_layout_requested, null);
                    }
                    if (row == 0) {
                        int headerHeight = child.getMeasuredHeight();
                        // The header is aligned to the bottom of its slot: a 56 px header in a 96
                        // px slot starts 40 px down, less its bottom padding in dual pane.
                        int headerTop = host.headerHeight - headerHeight;
                        if (host.dualPane) {
                            headerTop -= child.getPaddingBottom();
                        }
                        child.layout(childLeft, headerTop + rowTop, childLeft + child.getMeasuredWidth(), headerTop + headerHeight + rowTop);
                    } else {
                        int left = childLeft;
                        HistoryEntry entry = host.historyAdapter.entryAt(getViewPosition(child));
                        if (host.focusedEntry == entry) {
                            // The focused row is drawn shifted right by its own width.
                            left = child.getMeasuredWidth();
                        }
                        child.layout(left, rowTop, left + child.getMeasuredWidth(), rowTop + child.getMeasuredHeight());
                        child.setOnClickListener(host);
                        child.setOnLongClickListener(host);
                        child.setOnTouchListener(host);
                    }
                }
                if (host.layoutState != null &&
                        !host.layoutState.finished &&
                        getViewPosition(child) == host.layoutState.position) {
                    anchorBottom = child.getBottom();
                }
                rowTop += row == 0 ? host.headerHeight : host.itemHeight;
            }
            firstVisibleRow = firstRow;
            lastVisibleRow = lastRow;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int contentWidth = w - (getPaddingLeft() + getPaddingRight());
            // In dual pane, children are narrower than the section by the shadow width, leaving
            // room for the shadow.
            childWidthSpec = MeasureSpec.makeMeasureSpec(host.dualPane
                    ? contentWidth - host.shadowBitmap.getWidth()
                    : contentWidth, MeasureSpec.EXACTLY);
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            setMeasuredDimension(w, getSectionHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            childLeft = getPaddingLeft();
            if (rightColumn) {
                childLeft += host.shadowBitmap.getWidth();
            }
            laidOut = true;
            // Every layout pass forces its rows; during an animated layout all rows are laid out,
            // not only visible ones, and any expansion or slide offset is reset.
            layoutItems(true, host.layoutState == null);
            setExpandRemaining(0);
            setSlideProgress(-1f);
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            // Holds the child's adapter position at first, then the clip line.
            int stackHeight = getViewPosition(child);
            Integer restoreCount = null;
            if (expandRemaining != 0) {
                // Rows after the animated range are drawn raised by expandRemaining. Rows inside
                // it are hidden below a line at anchorBottom + count * itemHeight -
                // expandRemaining. With anchorBottom 300, count 3, row 50 and 100 remaining, the
                // line is at 350: a row at 360 is skipped and a row spanning 320 to 370 is
                // clipped. This needs layoutState set whenever expandRemaining is non-zero.
                if (stackHeight > host.layoutState.position + host.layoutState.count) {
                    restoreCount = canvas.save();
                    canvas.translate(0, -expandRemaining);
                } else if (stackHeight >= host.layoutState.position + 1) {
                    stackHeight = (anchorBottom + (host.layoutState.count * host.itemHeight)) - expandRemaining;
                    if (child.getTop() > stackHeight) {
                        return false;
                    }
                    if (child.getBottom() >= stackHeight) {
                        restoreCount = canvas.save();
                        canvas.clipRect(0, 0, canvas.getWidth(), stackHeight);
                    }
                }
            }
            boolean result = super.drawChild(canvas, child, drawingTime);
            if (restoreCount != null) {
                canvas.restoreToCount(restoreCount);
            }
            return result;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (!itemViews.isEmpty()) {
                View view = itemViews.get(0);
                // In dual pane, the shadow is drawn under the header's bottom edge when the header
                // is attached. It sits right of the header in the left column and left of it in
                // the right column, and is moved against the section's translation while sliding.
                if (HistoryAdapterView.getEntry(view).getType() == ItemType.HEADER && host.dualPane) {
                    int width = view.getWidth();
                    int offsetR = view.getLeft() + width;
                    int offsetT = view.getTop() + view.getHeight();
                    int shift = host.shadowBitmap.getWidth() + width;
                    int offsetL;
                    if (isSliding()) {
                        if (rightColumn) {
                            offsetL = (int) (offsetR - (shift + getTranslationX()));
                        } else {
                            offsetL = (int) (offsetR - getTranslationX());
                        }
                    } else if (rightColumn) {
                        offsetL = offsetR - shift;
                    } else {
                        offsetL = offsetR;
                    }
                    canvas.drawBitmap(host.shadowBitmap, offsetL, offsetT, null);
                }
            }
        }

        public final int getSectionHeight() {
            // With padding 0, header 100, row 50 and 6 entries, this gives 350.
            return getPaddingTop() + getPaddingBottom() + host.headerHeight + (host.itemHeight * (itemCount - 1));
        }

        public final void setSlideProgress(float sliderPercent) {
            if (slideProgress != sliderPercent) {
                slideProgress = sliderPercent;
                invalidate();
            }
        }

        public final boolean isSliding() {
            // Sliding means either an explicit progress of 0 or more, or any horizontal
            // translation.
            return slideProgress >= 0f || getTranslationX() != 0f;
        }

        public final boolean isDetached() {
            return getParent() == null;
        }
    }
}
