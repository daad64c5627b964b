package com.veltanor.module;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * ExpandableListView whose groups open and close with their child rows growing or shrinking in
 * height.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final int DURATION = 300;

    // Groups whose closing animation is running; they still count as expanded until it ends.
    private HashSet<Integer> collapsing = new HashSet<>();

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
                ArrayList<View> rows = visibleChildRows(groupPosition);
                if (rows.isEmpty()) {
                    return true;
                }
                animateHeights(rows, true, null);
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
        ArrayList<View> rows = visibleChildRows(groupPosition);
        if (rows.isEmpty()) {
            collapseGroup(groupPosition);
            return;
        }
        collapsing.add(groupPosition);
        animateHeights(rows, false, new Runnable() {
            @Override
            public void run() {
                collapsing.remove(groupPosition);
                collapseGroup(groupPosition);
            }
        });
    }

    private ArrayList<View> visibleChildRows(int groupPosition) {
        ArrayList<View> rows = new ArrayList<>();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                rows.add(getChildAt(i));
            }
        }
        return rows;
    }

    private void animateHeights(final ArrayList<View> rows, final boolean opening, final Runnable end) {
        final int[] fullHeights = new int[rows.size()];
        final int[] savedHeights = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            fullHeights[i] = rows.get(i).getHeight();
            savedHeights[i] = rows.get(i).getLayoutParams().height;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(opening ? 0f : 1f, opening ? 1f : 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                for (int i = 0; i < rows.size(); i++) {
                    // The list measures a row of height 0 at its natural size, so 1 is the floor.
                    setRowHeight(rows.get(i), Math.max(1, (int) (fullHeights[i] * f)));
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (int i = 0; i < rows.size(); i++) {
                    setRowHeight(rows.get(i), savedHeights[i]);
                }
                if (end != null) {
                    end.run();
                }
            }
        });
        for (int i = 0; i < rows.size(); i++) {
            setRowHeight(rows.get(i), opening ? 1 : fullHeights[i]);
        }
        animator.start();
    }

    private void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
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
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
