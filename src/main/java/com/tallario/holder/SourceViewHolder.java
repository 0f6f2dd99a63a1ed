/*
 * Caches the views of a feed-style item on top of the shared text views, among them an avatar, a
 * nine-cell image grid, text and counter labels, icons and two linear containers. The lookups
 * happen once, in the constructor, so binding code reads fields instead of searching the view tree
 * on every bind.
 */
package com.tallario.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._widget.NineGridlayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class SourceViewHolder extends BaseViewHolder {
    public CircleImageView headPic;
    public NineGridlayout gridLayout;
    public TextView contentView;
    public TextView fullTextView;
    public LinearLayout recommendedLayout;
    public TextView zanView;
    public TextView commentsView;
    public LinearLayout commentsLayout;
    public ImageView activityIcon;
    public ImageView commentsIcon;
    public SourceViewHolder(View view, boolean findChild){
        super(view,findChild);
        // With findChild false, every field declared here stays null, so callers that pass false
        // must not touch them; the base text views are still looked up.
        if(findChild){
            headPic = (CircleImageView) view.findViewById(R.id.iv_headpic);
            gridLayout = (NineGridlayout) view.findViewById(R.id.ninefridlayout);
            contentView = (TextView) view.findViewById(R.id.tv_conent);
            fullTextView = (TextView) view.findViewById(R.id.tv_full_text);
            recommendedLayout = (LinearLayout) view.findViewById(R.id.ll_recommended);
            zanView = (TextView) view.findViewById(R.id.tv_zan);
            commentsView = (TextView) view.findViewById(R.id.tv_comments);
            commentsLayout = (LinearLayout) view.findViewById(R.id.ll_comments);
            activityIcon = (ImageView) view.findViewById(R.id.iv_activity);
            commentsIcon = (ImageView) view.findViewById(R.id.iv_comments);
        }
    }
}
