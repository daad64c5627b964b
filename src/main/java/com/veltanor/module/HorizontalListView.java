/*
 * Lays out every adapter item as a child in one left-to-right row and scrolls by moving the view's
 * scroll offset, not by recycling views. An adapter change sets dataChanged and requests layout;
 * onMeasure then rebuilds and measures all children, and onLayout places them and recomputes
 * maxScrollX, the bound that clamp applies to drags, flings and scroller steps. dispatchTouchEvent
 * feeds each touch to the gesture detector, which turns drags into scrollTo, flings into Scroller
 * work read back in computeScroll, and taps into item clicks by hit-testing children at the
 * scrolled x.
 */
package com.veltanor.module;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of adapter views laid out left to right. It scrolls horizontally by drag or fling and
 * reports a tap on an item to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Set by the observer and by setAdapter. onMeasure rebuilds the children only while it is
     * true, so each change costs one rebuild, at the next measure pass.
     */
    private boolean dataChanged = false;
    /**
     * Largest scroll offset, from the last layout: content width with padding, minus the view's
     * width, floored at 0. Example: the last child's margin ends at x 900, right padding is 20 and
     * the view is 600 wide, so this is 320; a row narrower than the view gets 0 and cannot scroll.
     */
    private int maxScrollX = 0;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    /**
     * Both callbacks only mark the data stale. An invalidated adapter is read again like a changed
     * one, not treated as empty.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling at once. Returning true lets the detector go
                // on to report a scroll, fling or tap for this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A sideways drag belongs to this row, not to a vertical parent.
                if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the current x, so a leftward drag raises the
                // offset and the content follows the finger; clamp keeps the offset within
                // 0..maxScrollX.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling (negative velocityX) must raise the
                // offset. The fling is bounded to 0..maxScrollX, and the invalidate makes
                // computeScroll run on the next frame.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child bounds are in content coordinates, so the tap's x is shifted by the scroll
                // offset before the hit test; y needs no shift because the row never scrolls
                // vertically.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // The child index is used as the adapter position, which holds because
                        // fillFromAdapter adds one child per item in adapter order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so the old adapter can no longer
        // mark this view stale; a null adapter leaves an empty row after the next measure.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Stops any fling and returns to the start, then calls the observer directly so the new
        // items are loaded at the next measure even if the adapter never reports a change.
        scroller.forceFinished(true);
        scrollTo(0, 0);
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so there is no selected view and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    // Rebuilds the children from the adapter: one view per item, in order.
    private void fillFromAdapter() {
        // Every rebuild makes fresh views: getView always gets a null convertView, so nothing is
        // reused between rebuilds.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = generateDefaultLayoutParams();
                }
                // The last argument stops addViewInLayout from requesting another layout, since
                // this runs inside onMeasure. Params that fail checkLayoutParams are converted to
                // MarginLayoutParams on the way in.
                addViewInLayout(child, -1, lp, true);
            }
        }
        dataChanged = false;
    }

    // Items keep the margins their layouts give them.
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Because of this check, every child holds MarginLayoutParams, so onMeasure and onLayout
        // can cast without testing.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rebuilding during measure rather than layout lets the new children be measured in the
        // same pass.
        if (dataChanged) {
            fillFromAdapter();
        }
        int vertical = getPaddingTop() + getPaddingBottom();
        int totalWidth = getPaddingLeft() + getPaddingRight();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // A child with a fixed width gets exactly that width. Any other value, MATCH_PARENT
            // included, is measured unbounded, so each item takes its natural width in the
            // scrolling row.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Height follows the parent's spec, less vertical padding and the child's own vertical
            // margins.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, vertical + lp.topMargin + lp.bottomMargin, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            maxHeight = Math.max(maxHeight, lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin);
        }
        // resolveSize keeps the summed width and the tallest child plus padding unless the
        // parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(maxHeight + vertical, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Children sit edge to edge, separated only by their margins, all top-aligned under
            // the top padding. x ends at the right margin edge of the last child.
            x += lp.leftMargin;
            int childTop = getPaddingTop() + lp.topMargin;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.rightMargin;
        }
        maxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
        // Re-clamping keeps the current offset valid after items are removed or the view grows
        // wider.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScrollX));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event once; items still get their own touches.
        boolean handled = gestureDetector.onTouchEvent(ev);
        // The event also always reaches the children, and it counts as handled if either side took
        // it, so a child's own touch handling and the row's drag work from the same stream.
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    public void computeScroll() {
        // Runs on each frame while a fling lasts. Every step is clamped and schedules the next
        // frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }
}
