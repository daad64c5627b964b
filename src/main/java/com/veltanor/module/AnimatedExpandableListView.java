package com.veltanor.module;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;

/**
 * ExpandableListView whose groups open and close with their child rows growing or shrinking in
 * height.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final int DURATION = 300;

    // Groups whose closing animation is running; they still count as expanded until it ends.
    private HashSet<Integer> collapsing = new HashSet<>();

    // Groups whose rows are growing or shrinking. Rows are kept by child position, not by view,
    // because the list may lay itself out again mid-animation (another group opening) and show
    // the rows anew.
    private SparseArray<Resize> resizing = new SparseArray<>();

    /** The share of full height a group's rows show now, and each row's full height by child position. */
    private static class Resize {
        final SparseIntArray fullHeights = new SparseIntArray();
        float share;
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expands the group at once, then grows its visible child rows from nothing to full height
     * before they are first drawn.
     */
    public void expandGroupWithAnimation(final int groupPosition) {
        if (!expandGroup(groupPosition)) {
            return;
        }
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                SparseArray<View> rows = visibleChildRows(groupPosition);
                if (rows.size() == 0) {
                    return true;
                }
                animateHeights(groupPosition, rows, true, null);
                // Skip this frame; the next one draws the rows at their starting height.
                return false;
            }
        });
    }

    /**
     * Shrinks the group's visible child rows to nothing, then collapses the group. A group with no
     * child row on screen collapses at once.
     */
    public void collapseGroupWithAnimation(final int groupPosition) {
        if (!isGroupExpanded(groupPosition) || collapsing.contains(groupPosition)) {
            return;
        }
        SparseArray<View> rows = visibleChildRows(groupPosition);
        if (rows.size() == 0) {
            collapseGroup(groupPosition);
            return;
        }
        collapsing.add(groupPosition);
        animateHeights(groupPosition, rows, false, new Runnable() {
            @Override
            public void run() {
                collapsing.remove(groupPosition);
                collapseGroup(groupPosition);
            }
        });
    }

    /** The group's child rows on screen now, by child position. */
    private SparseArray<View> visibleChildRows(int groupPosition) {
        SparseArray<View> rows = new SparseArray<>();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                rows.put(getPackedPositionChild(packed), getChildAt(i));
            }
        }
        return rows;
    }

    private void animateHeights(final int groupPosition, SparseArray<View> rows, final boolean opening, final Runnable end) {
        final Resize resize = new Resize();
        final SparseIntArray savedHeights = new SparseIntArray();
        for (int i = 0; i < rows.size(); i++) {
            resize.fullHeights.put(rows.keyAt(i), rows.valueAt(i).getHeight());
            savedHeights.put(rows.keyAt(i), rows.valueAt(i).getLayoutParams().height);
        }
        resize.share = opening ? 0f : 1f;
        resizing.put(groupPosition, resize);
        ValueAnimator animator = ValueAnimator.ofFloat(opening ? 0f : 1f, opening ? 1f : 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                resize.share = (Float) animation.getAnimatedValue();
                resizeRows(groupPosition);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resizing.remove(groupPosition);
                SparseArray<View> rows = visibleChildRows(groupPosition);
                for (int i = 0; i < rows.size(); i++) {
                    setRowHeight(rows.valueAt(i), savedHeights.get(rows.keyAt(i), ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                if (end != null) {
                    end.run();
                }
            }
        });
        resizeRows(groupPosition);
        animator.start();
    }

    /** Sizes the group's rows on screen, whichever views show them now, to their share of full height. */
    private void resizeRows(int groupPosition) {
        SparseArray<View> rows = visibleChildRows(groupPosition);
        for (int i = 0; i < rows.size(); i++) {
            resizeRow(groupPosition, rows.keyAt(i), rows.valueAt(i));
        }
    }

    private void resizeRow(int groupPosition, int childPosition, View row) {
        Resize resize = resizing.get(groupPosition);
        int full = resize == null ? -1 : resize.fullHeights.get(childPosition, -1);
        if (full >= 0) {
            // The list measures a row of height 0 at its natural size, so 1 is the floor.
            setRowHeight(row, Math.max(1, (int) (full * resize.share)));
        }
    }

    private void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp == null) {
            // A row the adapter has just made, before the list adds it.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return;
        }
        lp.height = height;
        row.requestLayout();
    }

    /**
     * Adapter whose subclasses supply child rows through getRealChildView and
     * getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View row = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // A row made while its group grows or shrinks starts at the animation's height.
            if (parent instanceof AnimatedExpandableListView) {
                ((AnimatedExpandableListView) parent).resizeRow(groupPosition, childPosition, row);
            }
            return row;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
