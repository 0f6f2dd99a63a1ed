package com.tallario._widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.b.a.b.d_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tallario.R;

/**
 * ImageView that loads GIF URLs with Glide and other URLs with the d_2 loader, and darkens itself
 * while pressed.
 */
public class CustomImageView extends ImageView{
	
	private d_2 imageLoader;
	private com.b.a.b.c_2 displayOptions;
	private com.b.a.b.f.a_2 imageListener;
	RequestOptions requestOptions;
	
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		imageLoader = d_2.a();
		com.b.a.b.c_2.a_2 build = new com.b.a.b.c_2.a_2();
		// Glide options for GIF URLs, with the app icon as both placeholder and error image and
		// high priority.
		requestOptions = new RequestOptions()
				.l()
				.e(R.drawable.icon200_nandu)
				.g(R.drawable.icon200_nandu)
				.priority(Priority.HIGH)
				.diskCacheStrategy(DiskCacheStrategy.d);
		// Options for the d_2 loader, using RGB_565 bitmaps and the app icon as fallback images.
		displayOptions = build.a(Bitmap.Config.RGB_565)
				.b(R.drawable.icon200_nandu)
				.c(R.drawable.icon200_nandu)
				.a(com.b.a.b.a.d_2.EXACTLY)
				.d(R.drawable.icon200_nandu)
				.b(true)
				.d(true)
				.d();
		imageListener =  new com.tallario.util.ImageOptionsFactory();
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
	            // mutate() keeps the grey press tint from spreading to other views that share the
	            // same drawable.
	            drawable.mutate().setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
	        }
	        break;
	    case MotionEvent.ACTION_CANCEL:
	    // Both UP and CANCEL clear the tint so it does not stay after a gesture is taken away.
	    case MotionEvent.ACTION_UP:
	        Drawable d = getDrawable();
	        if(d != null) {
	            d.mutate().clearColorFilter();
	        }
	        break;
	    }
		return super.onTouchEvent(event);
	}

	public void setImageUrl(String url){
		// A null or empty URL does nothing, so the current image stays.
		if(!(TextUtils.isEmpty(url)))
		{
			// Any URL containing ".gif", even in its query, goes to Glide.
			if(url.contains(".gif"))
			{
				Glide.with(getContext())
						.load(url)
						.apply(requestOptions)
						.into(this);
			}else
			{
				imageLoader.a(url, this, displayOptions, imageListener);
			}
		}
	}
}
