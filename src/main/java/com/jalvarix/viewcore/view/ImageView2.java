/*
 * Shows a single image, taken from a raw resource or a Bitmap, as a GL texture on the view.
 * setResourceId and setBitmap each clear the other source and rebuild the texture only when the
 * value changes. reloadOnResize rebuilds it after a size change. reload does nothing until the
 * view is created and has a positive inner width.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvarix.viewcore.math.GLUtils;
import com.jalvarix.viewcore.render.TextureHandle;

import java.io.IOException;
import java.io.InputStream;

public class ImageView2 extends GLViewItem  {

	private int resourceId;
	private TextureHandle texture;
	private Bitmap bitmap;

	/**
	 * Read only by reload, so a change shows at the next reload.
	 */
	private boolean smoothScaling = true;
	
	public ImageView2(Context context) { super(context); }

	public void setResourceId(int id) {
		
		if (resourceId != id) {
			this.resourceId = id;
			bitmap = null;
			reload();
		}
		
	}
	
	public void setBitmap(Bitmap bitmap){
		
		if (this.bitmap != bitmap) {
			this.bitmap = bitmap;
			resourceId = 0;
			reload();
		}
		
	}
	
	private void reload(){
		
		if (isCreated()) {
			Bitmap bitmap = null;
			float refWidth = getInnerWidth();
			getInnerHeight();
			// Returning here leaves any previous texture in place.
			if(refWidth <= 0F) {
				return;
			}
			
			int handle = -1;
			// release is true only for the bitmap decoded here; a caller's bitmap is passed to
			// scaleBitmap with false.
			boolean release = true;
			
			if (texture != null) {
				removeTexture(texture);
				texture = null;
			}
			
			if (resourceId != 0) {
				InputStream in = getContext().getResources().openRawResource(resourceId);
				
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					try { in.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				release = true;
			} else if(this.bitmap != null) {
				bitmap = this.bitmap;
				release = false;
			}
			
			if(bitmap != null) {
				// a height of -2 follows the image's aspect ratio
				if(getHeight() == -2) {
					// E.g. an inner width of 200 and a 400x300 bitmap give 150 plus vertical
					// padding.
					setHeight(refWidth * bitmap.getHeight() / bitmap.getWidth() + getPaddingTop() + getPaddingBottom());
				}
				// Options go through a shared static field, so they are set right before
				// createTexture reads them.
				GLUtils.textureOptions = getTextureOptions();
				if(smoothScaling) {
					handle = GLUtils.createTexture(getContext(), GLUtils.scaleBitmap(bitmap, release), true);
				} else {
					handle = GLUtils.createTexture(getContext(), bitmap, true);
				}
				
			}
			
			if(handle > -1) {
				texture = new TextureHandle(1);
				texture.setTextureId(handle);
				setTextureSize(texture, getInnerWidth(), getInnerHeight());
			}
			
			if(texture != null) {
				addTexture(texture);
			}
		}
	}
	
	public void setSmoothScaling(final boolean smoothScaling) {
		this.smoothScaling = smoothScaling;
	};
	
	@Override
	public void reloadOnResize() {
		super.reloadOnResize();
		reload();
	}
}
