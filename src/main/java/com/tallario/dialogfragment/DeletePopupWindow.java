/*
 * Builds a small popup from the delete layout, which holds a delete label and a cancel label. Both
 * labels share the single listener passed to setClickListener, so that listener must check which
 * view was clicked.
 */
package com.tallario.dialogfragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallario.R;

public class DeletePopupWindow extends PopupWindow {
    private TextView deleteView;
    private TextView cancleView;
    public DeletePopupWindow(Context context){
        View view= LayoutInflater.from(context).inflate(R.layout.popup_open_with_source_delete,null);
        deleteView = (TextView)view.findViewById(R.id.tv_popup_delete);
        cancleView = (TextView)view.findViewById(R.id.tv_popup_cancle);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background drawable combined with outside-touchable lets a tap outside the popup
        // dismiss it, and focusable lets the back key close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    public void setClickListener(View.OnClickListener clickListener){
        deleteView.setOnClickListener(clickListener);
        cancleView.setOnClickListener(clickListener);
    }
}
