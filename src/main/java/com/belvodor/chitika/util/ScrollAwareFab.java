/*
 * Hides a floating action button while content scrolls down and shows it again on scroll up, as a
 * CoordinatorLayout behavior. onStartNestedScroll accepts vertical nested scrolls, so
 * CoordinatorLayout then routes their consumed distances to onNestedScroll.
 */
package com.belvodor.chitika.util;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFab extends FloatingActionButton.Behavior {

    /**
     * This two-argument signature lets a layout attach the behavior from XML.
     */
    public ScrollAwareFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionButton child, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);

        // The visibility checks stop repeated hide or show calls on every scroll step of the same
        // gesture.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

    /**
     * The == test accepts only a purely vertical scroll; any other axis combination is left to the
     * base behavior.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child, View directTargetChild, View target,
                                       int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        return (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL)
                || super.onStartNestedScroll(coordinatorLayout, child,
                directTargetChild, target, nestedScrollAxes);
    }

}
