/*
 * Displays an image from a URL and darkens it while touched. setImageUrl sends URLs that contain
 * .gif to Glide and all other non-empty URLs to the shared image loader instance. Each loader uses
 * options that init builds once per view, and both show the same drawable while loading and on
 * failure. Touch handling tints the current drawable on press and removes the tint on release or
 * cancel, then passes the event on.
 */
package com.tallario._widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tallario.R;

/**
 * ImageView that loads GIF URLs with Glide and other URLs with the image loader, and darkens itself
 * while pressed.
 */
public class CustomImageView extends ImageView{
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private SimpleImageLoadingListener imageListener;
	RequestOptions requestOptions;
	
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		imageLoader = ImageLoader.getInstance();
		DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
		// Glide options for GIFs: center crop, high priority and a disk cache of the decoded
		// resource.
		requestOptions = new RequestOptions()
				.centerCrop()
				.placeholder(R.drawable.icon200_nandu)
				.error(R.drawable.icon200_nandu)
				.priority(Priority.HIGH)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
		// Options for the image loader, using RGB_565 bitmaps and the app icon as fallback images.
		displayOptions = build.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon200_nandu)
				.showImageForEmptyUri(R.drawable.icon200_nandu)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.icon200_nandu)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		imageListener =  new SimpleImageLoadingListener();
	}
	
	public CustomImageView(Context context) {
		super(context);
		init();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
	    switch (action) {
	    case MotionEvent.ACTION_DOWN:
	        Drawable drawable = getDrawable();
	        if(drawable != null) {
	            // mutate gives this drawable its own state, so the tint does not reach other
	            // drawables loaded from the same resource; MULTIPLY by 0x88 per channel scales
	            // each colour to about 53%.
	            drawable.mutate().setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
	        }
	        break;
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_UP:
	        Drawable d = getDrawable();
	        if(d != null) {
	            d.mutate().clearColorFilter();
	        }
	        break;
	    }
		// Returning the base result keeps click handling working while the tint changes.
		return super.onTouchEvent(event);
	}

	public void setImageUrl(String url){
		// Null or empty URLs are ignored and the current image stays.
		if(!(TextUtils.isEmpty(url)))
		{
			// Matches .gif anywhere in the string, including a query part.
			if(url.contains(".gif"))
			{
				Glide.with(getContext())
						.load(url)
						.apply(requestOptions)
						.into(this);
			}else
			{
				imageLoader.displayImage(url, this, displayOptions, imageListener);
			}
		}
	}
}
