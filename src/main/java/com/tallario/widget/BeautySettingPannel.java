/*
 * Builds five seek bars stacked top to bottom, keys 0 to 4. Each writes one field of a single
 * shared BeautyParams and then hands the whole object and its key to the listener. A listener
 * tells which setting moved by the key, not by comparing fields.
 */
package com.tallario.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The live show's beauty settings, reported to a listener as they change.
 */
public class BeautySettingPannel extends LinearLayout {

    public static class BeautyParams {
        public float exposure;
        public int beautyType;
        public int beautyLevel;
        public int faceSlimLevel;
        public int eyeScaleLevel;
        public Bitmap filter;
        public String motionTmpl;
        public String greenScreenFile;
    }

    public interface BeautyParamsChangeListener {
        void onBeautyParamChanged(BeautyParams params, int key);
    }

    /**
     * The same instance goes to every callback, so a listener that keeps it sees later changes
     * too.
     */
    private final BeautyParams params = new BeautyParams();
    private BeautyParamsChangeListener listener;

    public BeautySettingPannel(Context context) {
        this(context, null);
    }

    public BeautySettingPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The key is both the bar's place in the column and the value that identifies it in
        // callbacks.
        for (int key = 0; key <= 4; key++) {
            addSeekBar(key);
        }
    }

    private void addSeekBar(final int key) {
        SeekBar seekBar = new SeekBar(getContext());
        // Key 0 (exposure) runs 0 to 20 and starts at the middle, 10. Keys 1 to 4 run 0 to 9 and
        // start at 0.
        seekBar.setMax(key == 0 ? 20 : 9);
        // The progress is set before the change listener is attached, so no callback fires.
        // Exposure's default 0f already matches progress 10.
        seekBar.setProgress(key == 0 ? 10 : 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                switch (key) {
                    case 0:
                        // Progress maps onto -1 to 1 in steps of 0.1: 0 gives -1.0, 10 gives 0.0,
                        // 15 gives 0.5, 20 gives 1.0.
                        params.exposure = (progress - 10) / 10f;
                        break;
                    case 1:
                        params.beautyType = progress;
                        break;
                    case 2:
                        params.beautyLevel = progress;
                        break;
                    case 3:
                        params.faceSlimLevel = progress;
                        break;
                    // Only key 4 reaches this branch, since the constructor creates keys 0 to 4.
                    default:
                        params.eyeScaleLevel = progress;
                        break;
                }
                // With no listener the value is still stored in params, so a listener set later
                // sees it on the next change.
                if (listener != null) {
                    listener.onBeautyParamChanged(params, key);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBeautyParamsChangeListener(BeautyParamsChangeListener listener) {
        this.listener = listener;
    }
}
