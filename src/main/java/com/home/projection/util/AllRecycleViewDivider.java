/*
 * Draws the theme's list divider drawable between RecyclerView items. Orientation 0 puts a strip
 * below each item, and any other value puts one to the right of each item. getItemOffsets reserves
 * that space under or beside every item, and onDraw paints the drawable into it, sized by the
 * drawable's intrinsic height or width.
 */
package com.home.projection.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AllRecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Only attribute read, so the drawable is at index 0 of the TypedArray.
     */
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    /**
     * 0为纵向，1为横向
     */
    private int orientation;
    private int dividerSize;

    public AllRecycleViewDivider(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        // Thickness of one strip: intrinsic height for strips under items, intrinsic width for
        // strips beside them.
        dividerSize = orientation == 0 ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
    }

    /**
     * 横向
     */
    public void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Strips span the parent's width inside its padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child whose bottom is 200 with bottomMargin 8 and a 2 pixel divider gets
            // a strip from y 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 纵向
     */
    public void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Strips span the parent's height inside its padding.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts past the child's right margin, like the bottom-margin offset in
            // drawHorizontal.
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 代表的是每一个Item都拥有的属性
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (orientation == 0) {
            // Adds the space at the bottom of every item, the last one included.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints before the item views, so the items are drawn over the dividers. A vertical
        // list (0) gets strips below its items, where getItemOffsets leaves room.
        if (orientation == 0) {
            drawHorizontal(c, parent, state);
        } else {
            drawVertical(c, parent, state);
        }
    }
}
