/*
 * Caches the views of a theme block that shows two entries, each with a picture, avatar, name and
 * title, plus a count label and containers for more and watch-all. When findChild is true it also
 * resizes both pictures from the screen width right after lookup, so their width and height no
 * longer come from the layout file but from a fixed aspect ratio.
 */
package com.tallario.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.common.AppConstants;

import de.hdodenhof.circleimageview.CircleImageView;

public class ThemeHolder extends BaseViewHolder {
    public RelativeLayout moreLayout;
    public RelativeLayout oneLayout;
    public RelativeLayout twoLayout;
    public ImageView picOne;
    public ImageView picTwo;
    public CircleImageView headPicOne;
    public CircleImageView headPicTwo;
    public TextView numView;
    public TextView nameOne;
    public TextView titleOne;
    public TextView nameTwo;
    public TextView titleTwo;
    public LinearLayout watchAllLayout;
    public ThemeHolder(View view, boolean findChild){
        super(view,findChild);
        // Without findChild, no lookups and no resizing happen, and all thirteen fields stay null.
        if(findChild){
            moreLayout = (RelativeLayout) view.findViewById(R.id.rl_thememore);
            oneLayout = (RelativeLayout) view.findViewById(R.id.rl_one);
            twoLayout = (RelativeLayout) view.findViewById(R.id.rl_two);
            picOne = (ImageView) view.findViewById(R.id.iv_pic_one);
            picTwo = (ImageView) view.findViewById(R.id.iv_pic_two);
            headPicOne = (CircleImageView) view.findViewById(R.id.iv_headpic_one);
            headPicTwo = (CircleImageView) view.findViewById(R.id.iv_headpic_two);
            numView = (TextView) view.findViewById(R.id.tv_num);
            nameOne = (TextView) view.findViewById(R.id.tv_name_one);
            titleOne = (TextView) view.findViewById(R.id.tv_title_one);
            nameTwo = (TextView) view.findViewById(R.id.tv_name_two);
            titleTwo = (TextView) view.findViewById(R.id.tv_title_two);
            watchAllLayout = (LinearLayout) view.findViewById(R.id.ll_watch_all);
            // Resizing must follow the lookups because it needs the found views; it casts their
            // current params to RelativeLayout params, so both pictures must sit directly in a
            // RelativeLayout or the cast throws.
            picOne.setLayoutParams(computeImageLayoutParams(picOne));
            picTwo.setLayoutParams(computeImageLayoutParams(picTwo));
        }
    }
    /**
     * Edits the view's existing layout params in place and returns them, so setLayoutParams
     * re-applies the same object. Width is a third of AppConstants.screenWidth minus 24, and height
     * is width times 6/11, using integer division. Example: screenWidth 1080 gives width 336 and
     * height 183.
     */
    protected RelativeLayout.LayoutParams computeImageLayoutParams(ImageView view) {
        // Casting the existing params rather than creating new ones keeps the margins and layout
        // rules already set on the view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        int width = AppConstants.screenWidth/3 - 24;
        int height = width*6/11;
        params.width = width;
        params.height = height;
        return params;
    }
}
