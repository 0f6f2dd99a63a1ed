/*
 * Lets the user close an activity by dragging its content rightward from the left tenth of the
 * view. attachToActivity must be called first: it moves the decor view's first child inside this
 * layout and puts this layout into the decor. onInterceptTouchEvent records the down point and
 * claims the gesture once a move is clearly to the right. onTouchEvent then shifts the content
 * with the finger, and on release either finishes the activity past a third of the width or
 * springs the content back.
 */
package com.tallario._activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Closes its activity when the user swipes right from the left edge.
 */
public class SlidingLayout extends FrameLayout {

    /**
     * System distance a finger must travel before a move counts as a drag.
     */
    private final int touchSlop;
    private Activity activity;
    private View content;
    private float downX;
    private float downY;
    /**
     * True once the current gesture has been taken as a swipe-back; cleared on each down and on
     * release.
     */
    private boolean sliding;

    public SlidingLayout(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child holds the window content; re-parenting it here lets the whole
        // screen be translated as one piece.
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                // Example: on a 1080px-wide view the touch must start under 108px, and the finger
                // must move right by more than touchSlop and by more than it moves vertically.
                if (downX < getWidth() / 10f && dx > touchSlop && dx > Math.abs(ev.getRawY() - downY)) {
                    sliding = true;
                }
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Leftward moves clamp to 0, so the content never shifts left of its resting place.
        float dx = Math.max(0, event.getRawX() - downX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!sliding && downX < getWidth() / 10f && dx > touchSlop && dx > Math.abs(event.getRawY() - downY)) {
                    sliding = true;
                }
                if (sliding) {
                    content.setTranslationX(dx);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasSliding = sliding;
                sliding = false;
                // Example: on a 1080px view, releasing past 360px closes the activity; anything
                // shorter puts the content back at 0.
                if (wasSliding && dx > getWidth() / 3f) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
