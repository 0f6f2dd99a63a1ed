/*
 * Adds an avatar and a rating bar to the shared text views; both are looked up only when findChild
 * is true and stay null otherwise.
 */
package com.tallario.holder;

import android.view.View;

import com.tallario.R;
import com.tallario.ratingbar.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentViewHolder extends BaseViewHolder {
    public CircleImageView headPic;
    public RatingBar ratingBar;
    public CommentViewHolder(View view, boolean findChild){
        super(view,findChild);
        if(findChild){
            headPic = (CircleImageView) view.findViewById(R.id.iv_headpic);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        }
    }
}
