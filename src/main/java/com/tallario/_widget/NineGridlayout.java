/*
 * Lays out image views from a list of ImageInfo in a grid sized from AppConstants.screenWidth.
 * setImagesData picks the rows and columns and adds or removes child views so their count matches
 * the list. layoutImages then sets this view's height, gives each child its URL and places it;
 * onLayout itself places nothing. A single image keeps its aspect ratio with the longer side
 * capped at half the width, while more images get square cells. A tap on a child reports its index
 * to the listener.
 */
package com.tallario._widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallario.common.AppConstants;

import java.util.List;

public class NineGridlayout extends ViewGroup {

    /**
     * Spacing between cells and at the left side, used in the same units as totalWidth; the
     * setters store the value as given.
     */
    private int gap = 6;
    private int edge = 0;
    private List<ImageInfo> imageData;
    private int rowCount;
    private int columnCount;
    private OnItemClickListener listener;
    /**
     * Width used for every cell calculation, read when the view is created rather than taken from
     * measurement.
     */
    private int totalWidth = AppConstants.screenWidth;

    public NineGridlayout(Context context) {
        super(context);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    private void layoutImages()
    {
        int count = imageData.size();
        // Three cells plus two gaps and two edges fill totalWidth; for example 1080 with gap 6 and
        // edge 0 gives (1080 - 12) / 3 = 356.
        int width = (totalWidth - gap * 2 - edge * 2) / 3;

        // With one image, this view becomes as tall as the scaled image and the child gets the
        // scaled size, placed at the top after the edge.
        if(count == 1){
            LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = scaledHeight(imageData.get(0));
            setLayoutParams(layoutParams);
            CustomImageView childView = (CustomImageView) getChildAt(0);
            childView.setImageUrl(imageData.get(0).getUrl());
            int[] position = getPosition(0);
            int l = edge + (gap + width) * position[1];
            int t = (width + gap) * position[0];
            int r = l + scaledWidth(imageData.get(0));
            int b = t + scaledHeight(imageData.get(0));
            childView.layout(l, t, r, b);
        }else
        {
            LayoutParams layoutParams = getLayoutParams();
            // Rows times the cell size plus the gaps between rows; 2 rows of 356 with gap 6 give
            // 718.
            layoutParams.height = rowCount * width + gap * (rowCount - 1);
            setLayoutParams(layoutParams);
            for (int i = 0; i < count; i++) {
                CustomImageView childView = (CustomImageView) getChildAt(i);
                childView.setImageUrl(imageData.get(i).getUrl());
                int[] position = getPosition(i);
                // The column sets x and the row sets y, each step being a cell plus a gap; with
                // 356 and 6, index 4 in a 3-column grid (row 1, column 1) sits at 362, 362.
                int l = edge + (gap + width) * position[1];
                int t = (width + gap) * position[0];
                int r = l + width;
                int b = t + width;
                childView.layout(l, t, r, b);
            }
        }
    }

    /**
     * Scales so the longer side is at most half of totalWidth, keeping the ratio; 1200x800 with
     * totalWidth 1080 gives 540 wide and 360 high. Smaller images keep their size, and square
     * images take the height branch.
     */
    private int scaledWidth(ImageInfo info)
    {
        int width, height;
        width = info.getWidth();
        height = info.getHeight();
        if (info.getWidth() > info.getHeight()) {
            if (width > totalWidth / 2)
            {
                width = totalWidth / 2;
                height = width * info.getHeight() / info.getWidth();
            }
        }
        else
        {
            if (height > totalWidth / 2)
            {
                height = totalWidth / 2;
                width = height * info.getWidth() / info.getHeight();
            }
        }
        return width;
    }

    /**
     * Same scaling as scaledWidth, but returns the height.
     */
    private int scaledHeight(ImageInfo info)
    {
        int width, height;
        width = info.getWidth();
        height = info.getHeight();
        if (info.getWidth() > info.getHeight()) {
            if (width > totalWidth / 2) {
                width = totalWidth / 2;
                height = width * info.getHeight() / info.getWidth();
            }
        } else {
            if (height > totalWidth / 2) {
                height = totalWidth / 2;
                width = height * info.getWidth() / info.getHeight();
            }
        }
        return height;
    }

    /**
     * Finds the row and column by scanning the grid for index n; with 3 columns, 5 gives row 1,
     * column 2. An index past rows times columns leaves 0, 0.
     */
    private int[] getPosition(int n) {
        int[] position = new int[2];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                if (i * columnCount + j == n) {
                    position[0] = i;
                    position[1] = j;
                    // Leaves only the inner loop; the outer loop keeps going but finds no other
                    // match.
                    break;
                }
            }
        }
        return position;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gapInDp) {
        this.gap = gapInDp;
    }

    public int getEdge() {
        return edge;
    }

    public void setEdge(int edgeInDp) {
        this.edge = edgeInDp;
    }

    public void setImagesData(List<ImageInfo> imageInfos)
    {
        // A null or empty list is ignored, and the previous images stay.
        if (imageInfos == null || imageInfos.isEmpty()) {
            return;
        }

        int totalCount = imageInfos.size();
        computeGrid(totalCount);

        // The first call creates one child per item; later calls only add or remove at the end, so
        // existing children and their click indexes are reused.
        if(imageData == null)
        {
            for (int i = 0; i < imageInfos.size(); i++)
            {
                final CustomImageView childView = createImageView(i);
                addView(childView, generateDefaultLayoutParams());
            }
        }else
        {
            int lastCount = imageData.size();
            int currentCount = imageInfos.size();
            if (lastCount > currentCount)
            {
                // Extra children are removed from the end; going from 5 to 3 removes indexes 3 and
                // 4.
                removeViews(currentCount, lastCount - currentCount);
            } else if (lastCount < currentCount)
            {
                for (int i = 0; i < currentCount - lastCount; i++)
                {
                    // Each new child gets its final index, which its click listener reports.
                    addView(createImageView(lastCount+i), generateDefaultLayoutParams());
                }
            }
        }
        imageData = imageInfos;
        layoutImages();
    }

    /**
     * Up to 3 items use one row with that many columns; 4 items use 2x2; 5 or 6 use 2x3; any
     * larger count uses 3x3.
     */
    private void computeGrid(int count)
    {
        if(count<=3)
        {
            rowCount = 1;
            columnCount = count;
        }
        else if(count<=6)
        {
            rowCount = 2;
            columnCount = 3;
            if(count==4)
                columnCount = 2;
        }
        else
        {
            rowCount = 3;
            columnCount = 3;
        }
    }

    /**
     * The position is captured in the click listener, so a child always reports the index it was
     * created for.
     */
    private CustomImageView createImageView(final int position){
        CustomImageView childView = new CustomImageView(getContext());
        childView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        childView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }

            }
        });
        // A light gray background shows behind the image, for example while it loads.
        childView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return childView;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
