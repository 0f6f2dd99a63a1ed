package com.jalvarix.viewcore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.jalvarix.viewcore.entity.Color2;
import com.jalvarix.viewcore.entity.TextureHandle;
import com.jalvarix.viewcore.math.FontManager;
import com.jalvarix.viewcore.math.GLUtils;

/**
 * Draws text into a bitmap and shows it as a texture, rebuilt whenever text, colour or size
 * changes.
 */
public class TextLabel extends GLViewItem {
	
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	
	public static final int SIZE_FIXED = 0;
	public static final int SIZE_WRAP_WIDTH = 1;
	public static final int SIZE_WRAP_HEIGHT = 2;
	public static final int SIZE_WRAP_BOTH = 3;
	
	private String text = "";
	private int color = 0xFFFFFFFF;
	private Color2 textColor = null;
	private int textSize = 24; // Text size.
	private int lineHeight = -1;
	private int maxLines = 1;
	private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
	
	private float width = 0;
	private float height = 0;
	private float padding = 8f;
	
	private TextureHandle texture;
	private Bitmap textBitmap;
	
	private String label = "";

	/**
	 * Create text label.
	 * @param context - The application context.
	 */
	public TextLabel(Context context) {
		super(context);
	}
	
	/**
	 * Set the text for the label.  This will update the texture.
	 * @param t - The text.
	 */
	public void setText(String t) {
		if(text == t) {
		}
		text = t;	
		refreshBitmap();
	}
	
	/**
	 * Get the text for the label.
	 * @return The text.
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Set the text color.
	 * @param c - The color. 0xAARRGGBB
	 */
	public void setColor(int c) {
		color = c;
		textColor = null;
		refreshBitmap();
	}
	
	/**
	 * Set the text color.
	 * @param c - The color.
	 */
	public void setTextColor(Color2 c) {
		textColor = c;
		// -1 marks that the Color2 value is used instead of the int colour.
		color = -1;
		refreshBitmap();
	}
	
	/**
	 * Set the text size.
	 * @param textSize - The text size.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		refreshBitmap();
	}
	
	/**
	 * Set the maximum number of text lines.
	 * @param lines - The maximum number of lines.
	 */
	public void setMaxLines(int lines) {
		maxLines = lines;
		refreshBitmap();
	}
	
	/**
	 * Set the line height.
	 * @param lineHeight - The line height.
	 */
	public void setLineHeight(int lineHeight) {
		// Takes effect only on the next redraw, because this setter does not refresh the bitmap.
		this.lineHeight = lineHeight;
	}
	
	/**
	 * Set the text alignment.
	 * @param alignment - The alignment, one of ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT.
	 */
	public void setAlignment(int alignment) {
		// Any other value leaves the alignment unchanged; like line height, it applies on the next
		// redraw.
		if(alignment == ALIGN_LEFT) {
			this.alignment = Layout.Alignment.ALIGN_NORMAL;
		} else if(alignment == ALIGN_CENTER) {
			this.alignment = Layout.Alignment.ALIGN_CENTER;
		} else if(alignment == ALIGN_RIGHT) {
			this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
		}
	}
	
	/**
	 * Called when text, text size or text color changes.
	 */
	private void refreshBitmap() {
		// Nothing is drawn before attach; onAttach calls this again.
		if (isAttached() && text != null) {
			if (texture!=null) {
				// The old texture is released first so that each refresh does not keep an unused
				// one.
				releaseHandle(texture);
				texture = null;
			}
			textBitmap = renderText();
			int id = -1;
			if (textBitmap != null) {
				id = GLUtils.loadTexture(getContext(), textBitmap, true);
			}
			if (id>-1) {
				texture = new TextureHandle(1);
				texture.setId(id);
				
				setTexture(texture, getContentWidth(), getContentHeight());
			}
			// Runs whenever a texture is present, even if the size was already passed on the line
			// above.
			if (texture!=null) setTexture(texture);
		}
	}
	
	/**
	 * Renders the text as a bitmap.
	 * @return The bitmap, or null when there is nothing to draw.
	 */
	private Bitmap renderText() {
		int w = (int)getContentWidth();
		int h = (int)getContentHeight();
		if(w <= 0) {
			return null;
		}

		// Text is always drawn at size 28 and scaled to the requested size.
		float scale = 1;
		if (textSize != 28) {
			scale = ((float)textSize) / 28;
		}
		w = (int)(w/scale);
		h = (int)(h/scale);
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		if(textColor != null) {
			paint.setARGB((int)(textColor.getAlpha()*255), (int)(textColor.getRed()*255), (int)(textColor.getGreen()*255), (int)(textColor.getBlue()*255));
		} else {
			paint.setColor(color);
		}
		paint.setTypeface(FontManager.getInstance(getContext()).getTypeface());
		paint.setTextSize(28);
		
		float spacing;
		if (lineHeight==-1) {
			spacing = 1;
		} else {
			// Turns a line height in pixels into a multiplier of 1.2 times the text size, e.g. 36
			// / 24 / 1.2 = 1.25.
			spacing = ((float)lineHeight / textSize) / 1.2f;
		}
		
		float newWidth = w - padding;
		StaticLayout staticLayout = new StaticLayout(text, paint, (int)newWidth, alignment, spacing, 0, true);
		
		// A width of -2 means wrap to the text, so the layout is rebuilt at the widest line plus 8
		// and the content width grows to match.
		if (width==-2) {
			float finalWidth = 0;
			for (int i=0; i<staticLayout.getLineCount(); i++) {
				if (staticLayout.getLineWidth(i)>finalWidth) {
					finalWidth = staticLayout.getLineWidth(i);
				}
			}
			if (finalWidth>0) {
				staticLayout = new StaticLayout(text, paint, (int)(finalWidth+8), alignment, spacing, 0, true);
			}
			w = staticLayout.getWidth();
			setContentWidth(w*scale + getPaddingLeft() + getPaddingRight() + 8);
		}
		if (height==-2) {
			h = staticLayout.getHeight();
			setContentHeight(h*scale + getPaddingTop() + getPaddingBottom());
		}
		// A bitmap cannot have a zero size, so empty text or a collapsed box draws nothing.
		if(w < 1 || h < 1){
			return null;
		}
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(0);
		staticLayout.draw(c);
		return b;
	}
	
	@Override
	public void onAttach() {
		super.onAttach();
		refreshBitmap();
	}
	
	@Override
	public void setBounds(float x, float y, float width, float height) {
		// Keeps the requested size so that -2 can be detected as wrap when text is rendered.
		this.width = width;
		this.height = height;
		super.setBounds(x, y, width, height);
	}
	
	public void setPadding(float padding) {
		this.padding = padding;
	}
	
	public void setLabel(String s) {
		label = s;
	}
	
	public String getLabel() {
		return label;
	}
	
}
