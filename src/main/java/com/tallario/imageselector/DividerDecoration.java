/*
 * Draws a divider after each visible RecyclerView child and reserves space for it. getItemOffsets
 * adds room below each item in vertical mode or to its right in horizontal mode, and onDraw paints
 * the drawable into that gap across the padded width or height of the list. The orientation field
 * picks both the offset and the drawing routine.
 */
package com.tallario.imageselector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private static final int DEFAULT_WIDTH = 6;//默认分割线宽度
    private static final int DEFAULT_HEIGHT = 6;//默认分割线高度
    public final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;//设置的分割线drawable

    private int dividerHeight;//分割线高度
    private int dividerWidth;//分割线宽度

    private int orientation;

    /**
     * A DrawableId of 0 falls back to the theme's listDivider at its intrinsic size; any other id
     * uses that drawable with a fixed 6 pixel size in both directions.
     */
    public DividerDecoration(Context context, int Orientation, int DrawableId) {
        if (DrawableId == 0) {
            //获取默认分割线
            final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
            divider = typedArray.getDrawable(0);
            typedArray.recycle();
            dividerHeight = divider.getIntrinsicHeight();
            dividerWidth = divider.getIntrinsicWidth();
        } else {
            divider = context.getResources().getDrawable(DrawableId);
            dividerHeight = DEFAULT_HEIGHT;
            dividerWidth = DEFAULT_HEIGHT;
        }
        setOrientation(Orientation);
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted, so a bad value passed to the constructor fails at
        // construction rather than later while drawing.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's bottom edge plus its bottom margin, inside the
            // space getItemOffsets reserved. Example: a child ending at y 200 with margin 0 and
            // height 6 draws from 200 to 206.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case on the x axis: the strip begins past the child's right
            // edge and right margin and spans the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            // Only the bottom or the right side gets space, so the first item has none before it
            // and the last has a gap after it.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerWidth, 0);
        }
    }
}
