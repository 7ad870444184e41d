/*
 * Wraps expandGroup and collapseGroup with property animations on the group's rows currently on
 * screen; rows out of view are not animated. Expansion animates after the next layout, while
 * collapse animates first and calls collapseGroup once the animation time has passed.
 */
package com.dm.apps.phoneoptimizer.rs.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExpandableListView whose groups can open with their rows sliding and fading in, and close
 * with them sliding and fading out first.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 300;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupWithAnimation(final int groupPosition) {
        boolean expanded = expandGroup(groupPosition);
        // The new rows exist only after the next layout: animate them just before they are drawn.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the setup runs for this one frame only, not on every later
                // draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                for (View child : visibleChildRows(groupPosition)) {
                    child.setAlpha(0f);
                    // Rows start half their height above their place: a row 80 px tall starts 40
                    // px up and slides down as it fades in.
                    child.setTranslationY(-child.getHeight() / 2f);
                    child.animate().alpha(1f).translationY(0f).setDuration(ANIMATION_DURATION);
                }
                // Returning true lets this frame be drawn, and the rows animate from their start
                // values.
                return true;
            }
        });
        return expanded;
    }

    public boolean collapseGroupWithAnimation(final int groupPosition) {
        final List<View> children = visibleChildRows(groupPosition);
        // With no row of the group on screen there is nothing to animate, so the group closes at
        // once.
        if (children.isEmpty()) {
            return collapseGroup(groupPosition);
        }
        for (View child : children) {
            child.animate().alpha(0f).translationY(-child.getHeight() / 2f).setDuration(ANIMATION_DURATION);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rows are recycled: put them back as they were before the group closes.
                for (View child : children) {
                    child.animate().cancel();
                    child.setAlpha(1f);
                    child.setTranslationY(0f);
                }
                collapseGroup(groupPosition);
            }
        }, ANIMATION_DURATION);
        // True is returned before the delayed collapse runs, so this result does not come from
        // collapseGroup.
        return true;
    }

    private List<View> visibleChildRows(int groupPosition) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Child views are indexed from the first visible row, so the offset turns a view index
            // into a flat list position before it is unpacked.
            long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                rows.add(getChildAt(i));
            }
        }
        return rows;
    }
}
