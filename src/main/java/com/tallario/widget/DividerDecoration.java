/*
 * Leaves a dividerHeight gap under every row through getItemOffsets, then paints that gap in the
 * given colour from the row's left plus insetLeft to its right. The last row gets a gap and a line
 * too.
 */
package com.tallario.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider under each row of a RecyclerView.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int insetLeft;
    private final int dividerHeight;
    private final Paint paint = new Paint();

    public DividerDecoration(Context context, int insetLeft, int dividerHeight, int color) {
        this.insetLeft = insetLeft;
        this.dividerHeight = dividerHeight;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so rows keep their left, top and right edges and each gap
        // sits below its row.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The reserved gap starts past the row's bottom margin, so the line is drawn in the
            // gap and not over the margin.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(child.getLeft() + insetLeft, top, child.getRight(), top + dividerHeight, paint);
        }
    }
}
