/*
 * Callbacks for a popup's two buttons; each receives the clicked view and the PopupWindow, which
 * lets the handler dismiss it.
 */
package com.tallario.listener;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Told whether the user confirmed or cancelled unfollowing.
 */
public interface CancelAttentionListener {
    void onCancel(View v, PopupWindow window);

    void onConfirm(View v, PopupWindow window);
}
