/*
 * Feeds every touch the RecyclerView sees to a GestureDetector. A single tap or long press is
 * mapped to the row under the finger and handed to the subclass's onItemClick or onLongItemClick.
 * The listener never claims events, so scrolling and the rows' own click handling still run.
 */
package com.tallario._widget;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into item clicks.
 */
public abstract class RecyclerItemListener implements RecyclerView.OnItemTouchListener {
    /**
     * Built once in the constructor; its callbacks look rows up in recyclerView.
     */
    private final GestureDetector gestureDetector;
    private final RecyclerView recyclerView;

    public RecyclerItemListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder vh = findHolder(e);
                if (vh != null) {
                    onItemClick(vh);
                }
                // Returns true even when no row was hit; the value only tells the detector the tap
                // was handled.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder vh = findHolder(e);
                if (vh != null) {
                    onLongItemClick(vh);
                }
            }
        });
    }

    private RecyclerView.ViewHolder findHolder(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // A touch in a gap between rows or below the last one finds no child and gives null, so no
        // callback fires.
        return child == null ? null : recyclerView.getChildViewHolder(child);
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onLongItemClick(RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves every event to the RecyclerView, with the detector only watching.
        // Because of that, onTouchEvent is never needed and stays empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
