package com.tallario.listener;

import android.view.View;
import android.widget.PopupWindow;

public interface CancelAttentionListener {
    void onCancel(View v, PopupWindow window);

    void onConfirm(View v, PopupWindow window);
}
