/*
 * Cycles through a list of strings, showing each for stillTime milliseconds before the next slides
 * up from below while the old one slides out the top. A single Runnable posted on this view
 * advances index and reposts itself. restart cancels and reschedules it whenever the list or the
 * delay changes and on attach, and detaching cancels it. Nothing rotates until setTextStillTime
 * gets a positive value.
 */
package com.tallario._widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;

import java.util.List;

/**
 * Shows a list of texts one after another, sliding each in from below.
 */
public class TextSwitchView extends TextSwitcher {
    private List<String> resources;
    private int index = 0;
    /**
     * 0 means no rotation: restart posts nothing and nextText stops its chain.
     */
    private long stillTime = 0;

    private final Runnable nextText = new Runnable() {
        @Override
        public void run() {
            // With no list, one text or no delay there is nothing to switch, and the chain ends
            // until restart runs again.
            if (resources != null && resources.size() > 1 && stillTime > 0) {
                // Example: with 3 texts the index runs 0, 1, 2, 0, 1.
                index = (index + 1) % resources.size();
                setText(resources.get(index));
                postDelayed(this, stillTime);
            }
        }
    };

    public TextSwitchView(Context context) {
        this(context, null);
    }

    public TextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        // Offsets are fractions of the view's own height: 1 is one height below, -1 one height
        // above, 0 in place.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        return animation;
    }

    public void setResources(List<String> resources) {
        this.resources = resources;
        index = 0;
        if (resources != null && resources.size() > 0) {
            // setCurrentText shows the first text at once, without the slide animation.
            setCurrentText(resources.get(0));
        }
        restart();
    }

    public void setTextStillTime(long time) {
        stillTime = time;
        restart();
    }

    private void restart() {
        // Removing first keeps only one chain alive, so repeated calls do not speed the rotation
        // up.
        removeCallbacks(nextText);
        if (stillTime > 0) {
            postDelayed(nextText, stillTime);
        }
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextText);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }
}
