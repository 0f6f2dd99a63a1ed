/*
 * Plain public field bundle for the text, image and layout views of one comment row, with no
 * behaviour of its own; ivDing holds the praise image.
 */
package com.tallario.utils;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommentPagerHolder {
	public TextView tvType;
	public TextView tvTime;
	public TextView tvName;
	public TextView tvContent;
	public ImageView ivImage;
	public TextView tvPraise;
	public LinearLayout llReply;
	public ImageView ivDing;   //点赞图片
}
