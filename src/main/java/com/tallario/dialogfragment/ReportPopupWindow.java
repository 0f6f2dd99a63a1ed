/*
 * Shows a popup from the report layout with a report label and a cancel label. Both are wired to
 * the one listener given to setClickListener, so that listener must check which view was clicked.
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

public class ReportPopupWindow extends PopupWindow {
    private TextView reportView;
    private TextView cancleView;
    public ReportPopupWindow(Context context){
        View view= LayoutInflater.from(context).inflate(R.layout.popup_open_with_source_report,null);
        reportView = (TextView)view.findViewById(R.id.tv_popup_report);
        cancleView = (TextView)view.findViewById(R.id.tv_popup_cancle);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The empty background drawable is what lets the outside-touchable and focusable settings
        // close the popup on an outside tap or the back key.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    public void setClickListener(View.OnClickListener clickListener){
        reportView.setOnClickListener(clickListener);
        cancleView.setOnClickListener(clickListener);
    }
}
