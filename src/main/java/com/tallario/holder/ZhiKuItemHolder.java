/*
 * Caches a cover image and four text views of a detail item on top of the shared text views, so
 * binding code reads fields instead of searching by id.
 */
package com.tallario.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.R;

public class ZhiKuItemHolder extends BaseViewHolder {

    public ImageView coverView;
    public TextView wholeView;
    public TextView baseView;
    public TextView questionView;
    public TextView commentView;

    public ZhiKuItemHolder(View view, boolean isInit) {
        super(view, isInit);
        // isInit plays the role of findChild here: when it is false, the five fields declared here
        // stay null.
        if(isInit) {
            coverView = (ImageView) view.findViewById(R.id.zhiku_detail_iv_cover);
            wholeView = (TextView) view.findViewById(R.id.zhiku_detail_tv_whole);
            baseView = (TextView) view.findViewById(R.id.zhiku_detail_tv_base);
            questionView = (TextView) view.findViewById(R.id.zhiku_detail_question);
            commentView = (TextView) view.findViewById(R.id.zhiku_detail_comment);
        }
    }
}
