/*
 * Adds an avatar and a count label to the shared text views; both are found only when findChild is
 * true and otherwise stay null.
 */
package com.tallario.holder;

import android.view.View;
import android.widget.TextView;

import com.tallario.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NoticeViewHolder extends BaseViewHolder {
    public CircleImageView headPic;
    public TextView numView;
    public NoticeViewHolder(View view, boolean findChild){
        super(view,findChild);
        if(findChild){
            headPic = (CircleImageView) view.findViewById(R.id.iv_headpic);
            numView = (TextView) view.findViewById(R.id.tv_num);
        }
    }
}
