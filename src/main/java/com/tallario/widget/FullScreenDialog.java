/*
 * Shows the given layout in a dialog with the given theme. The layout must hold views with the ids
 * show_version_tv_content, show_version_btn_cancel and show_version_btn_confirm, or the setters
 * fail on a missing view. One click listener serves both buttons, which tell themselves apart by
 * view id.
 */
package com.tallario.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tallario.R;

/**
 * A full-screen dialog with a text and cancel and confirm buttons.
 */
public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        setContentView(layoutId);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.show_version_tv_content)).setText(content);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.show_version_btn_cancel).setOnClickListener(listener);
        findViewById(R.id.show_version_btn_confirm).setOnClickListener(listener);
    }
}
