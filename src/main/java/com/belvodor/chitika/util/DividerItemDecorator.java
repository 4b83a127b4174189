package com.belvodor.chitika.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider after each laid-out child and reserves matching space for it through
 * getItemOffsets.
 */
public class DividerItemDecorator extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;

    public static final int VERTICAL_LIST = 1;

    /**
     * The divider drawable comes from the theme's android:listDivider attribute. The drawing and
     * offset code dereference mDivider with no null check, so the theme must define that
     * attribute.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    private int mOrientation;

    /**
     * @param context     Current context, it will be used to access resources.
     * @param orientation Divider orientation. Should be {@link #HORIZONTAL_LIST} or {@link
     *                    #VERTICAL_LIST}.
     */
    public DividerItemDecorator(Context context, int orientation) {

        // Hold divider content.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);

        // Drawable() instance will be used as divider.
        mDivider = a.getDrawable(0);
        // The drawable is read before the TypedArray is recycled, because a recycled array must
        // not be read again.
        a.recycle();

        // Divider layout direction.
        setOrientation(orientation);
    }

    /**
     * Change the layout direction of divider.
     *
     * @param orientation {@link #HORIZONTAL_LIST} or {@link #VERTICAL_LIST}
     */
    public void setOrientation(int orientation) {

        // Check conditions, allow only two values.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }

        mOrientation = orientation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDrawOver runs after the items have drawn, so dividers appear on top of item content.
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    // Draw horizontal divider.
    public void drawVertical(Canvas c, RecyclerView parent) {

        // Space left-right compared to parent.
        final int left = parent.getPaddingLeft();
        // The divider spans the parent's inner width. For example, width 400 with padding 16 on
        // each side gives left 16 and right 384.
        final int right = parent.getWidth() - parent.getPaddingRight();

        // Get the number of recently rendered items.
        final int childCount = parent.getChildCount();

        // Only the children currently attached to the RecyclerView are visited, so off-screen
        // items get no divider.
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The divider starts just below the child's bottom margin. For example, bottom 200,
            // margin 8 and intrinsic height 2 give a divider from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    // Draw vertical divider.
    public void drawHorizontal(Canvas c, RecyclerView parent) {

        // Space top-bottom compared to parent.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        // Get the number of recently rendered items.
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The divider starts just right of the child's right margin.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * This reserves space on each item equal to the divider's intrinsic size, so the divider drawn
     * in onDrawOver sits in that gap.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
