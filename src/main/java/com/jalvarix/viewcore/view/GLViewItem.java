package com.jalvarix.viewcore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;

import com.jalvarix.viewcore.animation.AlphaAnimation;
import com.jalvarix.viewcore.animation.FlingAnimation;
import com.jalvarix.viewcore.animation.RotateAnimation;
import com.jalvarix.viewcore.animation.Transformation;
import com.jalvarix.viewcore.animation.TranslateAnimation2;
import com.jalvarix.viewcore.animation.TweenAnimation;
import com.jalvarix.viewcore.interfaces.ActionListener;
import com.jalvarix.viewcore.listener.SelectionListener;
import com.jalvarix.viewcore.render.Color2;
import com.jalvarix.viewcore.render.ColorSprite;
import com.jalvarix.viewcore.render.GLProgram;
import com.jalvarix.viewcore.render.Projection;
import com.jalvarix.viewcore.render.ShaderCache;
import com.jalvarix.viewcore.render.TextureHandle;
import com.jalvarix.viewcore.render.ViewLayout.Alignment;
import com.jalvarix.viewcore.math.AppState;
import com.jalvarix.viewcore.math.GLUtils;
import com.jalvarix.viewcore.math.MatrixStack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GLViewItem extends BaseView {
	private static float zScale = 1;

	public static interface Callback {
		public boolean onStart(GLViewItem view);
		public boolean onFinish(GLViewItem view);
		public boolean onCancel(GLViewItem view);
	}

	public static final int SIZE_FILL = -1;
	public static final int SIZE_WRAP = -2;
	
	private GLRootView rootView;
	private Context context;
	
	private boolean focused = false;
	private boolean selected = false;
	private boolean clipped = false;
	private boolean enabled = true;
	
	private boolean attached = false;

	// position in parent container
	private float left = 0;
	private float top = 0;
	
	// position relative to close parent
	private float x = 0;
	private float y = 0;

	private float width = 0;
	private float height = 0;
	private float depth = Projection.getDefaultDepth();
	
	// gl position in current view
	private float glX = 0;
	private float glY = 0;

	private float padLeft = 0;
	private float padTop = 0;
	private float padRight = 0;
	private float padBottom = 0;

	private String tag = "";

	// boundary rectangle
	private float boundX = 0;
	private float boundY = 0;
	private float boundWidth = 0;
	private float boundHeight = 0;

	private Alignment alignment;
	
	private ActionListener actionListener;
	private SelectionListener selectionListener;
	
	private ContainerView parent;

	private ArrayList<TweenAnimation> animations = new ArrayList<TweenAnimation>();

	// General transformations
	private float scaleX = 1;
	private float scaleY = 1;
	private float translateX = 0;
	private float translateY = 0;
	private float translateZ = 0;
	private float rotateX = 0;
	private float rotateY = 0;
	private float rotateZ = 0;
	
	// Extra offsets
	private float extraX = 0;
	private float extraY = 0;
	private float extraZ = 0;

	@SuppressWarnings("unused")
	private float unusedOffset = 0;
	private int visibility = 0;

	// position snapshot
	private float snapshotX = 0;
	private float snapshotY = 0;
	private boolean hasSnapshot = false;
	
	private List<TextureHandle> handles = new ArrayList<TextureHandle>();
	private TextureHandle texture;
	private Bitmap bitmap;
	private Color2 color;
	private int resourceId;
	private int layerIndex = 0;

	// applied to the view matrix before drawing
	private float viewRotationY = 0;
	private float translationZ = 0;
	
	// setting for smooth bitmap scaling, passed to GLUtils before a texture is created
	private boolean smoothScaling = false;
	
	// delay until the callback's onStart is triggered
	private int firstDelay = 1500;
	
	// additional delay until the callback's onFinish is triggered
	private int secondDelay = 2500;
	
	private boolean timerRunning = false;
	private boolean firstFired = false;
	
	private Callback callback;
	private Timer timer;

	public void setRootView(GLRootView root) {
		this.rootView = root;
	}
	
	public GLViewItem(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected Context getViewContext() {
		return context;
	}

	@Override
	public void onCreate() {
		// do nothing	
	}

	@Override
	public void onResume() {
		// do nothing
	}

	@Override
	public void onPause() {
		// do nothing
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		// do nothing
	}

	/**
	 * Check mFocused state
	 *
	 * @return true if this view or any of its descend are focused
	 */
	public boolean isFocused() {
		return focused;
	}

	/**
	 * Set focused state of current view, all parent views are now focused as well
	 * @param value The focus value
	 */
	public void setFocused(boolean value) {
		if (value && getParent() != null) {
			getParent().setFocused(true);
		}

		focused = value;
	}

	/**
	 * Check selection state
	 * @return True if current item is selected, false otherwise
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set selection state
	 * @param value Selection value
	 */
	public void setSelected(boolean value) {
		selected = value;
	}
	
	/**
	 * A listener makes the view focusable. Focus is removed only when both the action listener and
	 * the selection listener are null.
	 */
	public void setActionListener(ActionListener listener) {
		actionListener = listener;
		
		if (listener != null) {
			setFocused(true);
		} else {
			if (selectionListener == null) {
				setFocused(false);
			}
		}	
	}
	
	/**
	 * Set the tag of current item
	 * @param tag Value
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Return current tag value
	 * @return Value
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Check whether the view is attached
	 * @return True if attached
	 */
	public boolean isAttached() {
		return attached;
	}

	/**
	 * Set parent view
	 * @param parent Parent view
	 */
	public void setParent(ContainerView parent) {
		this.parent = parent;
	}

	/**
	 * Return parent view
	 * @return parent view
	 */
	public ContainerView getParent() {		
		return parent;
	}

	/**
	 * Find child view by tag
	 * @param tag Target tag
	 * @return view instance
	 */
	public GLViewItem findChildByTag(String tag) {
		if (tag.isEmpty() || !(this instanceof ContainerView)) {
			return null;
		}

		for(GLViewItem v : ((ContainerView) this).getChildren()) {
			if (v.getTag().equals(tag)) {
				return v;
			}

			if (v instanceof ContainerView) {
				GLViewItem result = v.findChildByTag(tag);
				
				if (result != null) {
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * Check if current view has specific descendant
	 *
	 * @param child The supposed descendant view
	 * @return True if descendant was found
	 */
	public boolean hasDescendant(GLViewItem child) {
		if (child == null || !(this instanceof ContainerView)) {
			return false;
		}

		for (GLViewItem v : (((ContainerView) this)).getChildren()) {
			if (v == child) {
				return true;
			}

			if (v instanceof ContainerView) {
				boolean result = v.hasDescendant(child);
				
				if (result) {
					return result;
				}
			}
		}

		return false;
	}

	/**
	 * Check if current view has specific ancestor
	 *
	 * @param parent The supposed ancestor view
	 * @return True if ancestor was found
	 */
	public boolean hasAncestor(GLViewItem parent) {
		if (parent == null || !(getParent() instanceof ContainerView)) {
			return false;
		}

		GLViewItem pathNode = getParent();
		
		while (pathNode != null) {
			if (pathNode == parent) {
				return true;
			}

			pathNode = pathNode.getParent();
		}

		return false;
	}

	/**
	 * Get view x-position relative to first closed parent
	 *
	 * @return Relative position
	 */
	public float getX() {
		return x;
	}

	/**
	 * Set view x-position
	 *
	 * @param value Relative position
	 */
	public void setX(float value) {
		x = value;		
		updateLayout();
	}

	/**
	 * Get view y-position relative to first closed parent
	 *
	 * @return Relative position
	 */
	public float getY() {
		return y;
	}

	/**
	 * Set view y-position
	 *
	 * @param value Relative position
	 */
	public void setY(float value) {
		y = value;		
		updateLayout();
	}

	/**
	 * Get view width
	 * @return Width in pixels
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * Get content view width (Subtract padding)
	 * @return Width in pixels
	 */
	float getContentWidth() {
		return width - padLeft - padRight;
	}

	/**
	 * Set view width
	 * @param value Width
	 */
	public void setWidth(float value) {						
		width = value;
		updateLayout();
	}

	/**
	 * Gets view height
	 * @return Height in pixels
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * Get Content view height (Subtract padding)
	 * @return Height in pixels
	 */
	float getContentHeight() {
		return height - padTop - padBottom;
	}

	/**
	 * Set view height
	 * @param value height
	 */
	public void setHeight(float value) {		
		height = value;
		updateLayout();
	}

	/**
	 * Set left position
	 * @param value left position
	 */
	protected void setLeft(float value) {
		left = value;
		updateLayout();
	}

	/**
	 * Retrieve left position
	 * @return left position
	 */
	public float getLeft() {
		return left;
	}

	/**
	 * Set top position
	 * @param value top position
	 */
	protected void setTop(float value) {
		top = value;
		updateLayout();
	}

	/**
	 * Get top position
	 * @return top position
	 */
	public float getTop() {
		return top;
	}

	/**
	 * Set bounds relative to parent container view
	 *
	 * @param x X-coord relative to parent
	 * @param y Y-coord relative to parent
	 * @param width Bounding width
	 * @param height Bounding height
	 */
	public void setBounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;

		updateLayout();
	}

	/**
	 * Set padding values
	 *
	 * @param left Left padding in pixels
	 * @param top Top padding in pixels
	 * @param right Right padding in pixels
	 * @param bottom Bottom padding in pixels
	 */
	public void setPadding(float left, float top, float right, float bottom) {
		this.padLeft = left;
		this.padTop = top;
		this.padRight = right;
		this.padBottom = bottom;

		updateLayout();
	}

	/**
	 * Get left padding
	 * @return Value in pixels
	 */
	public float getPaddingLeft() {
		return padLeft;
	}

	/**
	 * Get top padding
	 * @return Value in pixels
	 */
	public float getPaddingTop() {
		return padTop;
	}

	/**
	 * Get right padding
	 * @return Value in pixels
	 */
	public float getPaddingRight() {
		return padRight;
	}

	/**
	 * Get bottom padding
	 * @return Value in pixels
	 */
	public float getPaddingBottom() {
		return padBottom;
	}

	public void setBoundary(float x, float y, float width, float height) {
		this.boundX = x;
		this.boundY = y;
		boundWidth = width;
		boundHeight = height;
	}

	public float getBoundX() {
		return boundX;
	}

	public float getBoundY() {
		return boundY;
	}

	public float getBoundWidth() {
		return boundWidth;
	}

	public float getBoundHeight() {
		return boundHeight;
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}
	
	public Alignment getAlignment() {
		return alignment;
	}

	private void updateLayout() {
		computeGlPosition();
		resolveSize();
	}

	/**
	 * Maps layout pixels to GL coordinates centred on the screen, with y pointing up. For example,
	 * with a view 1000 wide and 1000 high, a screen size of 2, x = 250, width = 500, top = 0 and
	 * height = 500, glX = (0.25 + 0.25) * 2 - 1 = 0 and glY = -((0.25 + 0) * 2 - 1) = 0.5.
	 */
	private void computeGlPosition() {
		float screenWidth = Projection.getScreenWidth();
		float screenHeight = Projection.getScreenHeight();

		float viewWidth = Projection.getViewWidth();
		float viewHeight = Projection.getViewHeight();

		float xPos = (left + x) / viewWidth;
		float yPos = (top + y) / viewHeight;
		float viewWidth2 = width / viewWidth;
		float viewHeight2 = height / viewHeight;

		this.glX = ((viewWidth2 / 2 + xPos) * screenWidth) - screenWidth / 2;
		this.glY = -(((viewHeight2 / 2 + yPos) * screenHeight) - screenHeight / 2);
	}

	/**
	 * Both SIZE_FILL and SIZE_WRAP widths resolve to the parent's content width, or to the
	 * remaining view width when there is no parent. For height, only SIZE_FILL resolves. A
	 * SIZE_WRAP height, or a detached view, leaves the handles unsized.
	 */
	private void resolveSize() {
		if (width == SIZE_FILL || width == SIZE_WRAP) {
			if (parent != null) {
				width = parent.getContentWidth();
			} else {
				width = Projection.getViewWidth() - left - x;
			}
		}

		if (height == SIZE_FILL) {
			if (parent != null) {
				height = parent.getContentHeight();
			} else {
				height = Projection.getViewHeight() - top - y;
			}
		}

		if (height == SIZE_WRAP || !attached) {
			return;
		}

		// The main texture spans the full size, while every other handle is sized to the area
		// inside the padding.
		for (TextureHandle h : handles) {
			if (h != texture) {
				sizeHandle(h, getContentWidth(), getContentHeight());
			} else {
				sizeHandle(h, width, height);
			}
		}
	}

	/**
	 * Converts pixel sizes to GL units. For example, a width of 500 in a view 1000 wide, on a
	 * screen 2 units wide, gives 1. A null handle is ignored.
	 */
	protected void sizeHandle(TextureHandle h, float width, float height) {
		float viewWidth = Projection.getViewWidth();
		float viewHeight = Projection.getViewHeight();

		float screenWidth = Projection.getScreenWidth();
		float screenHeight = Projection.getScreenHeight();

		if (h != null) {
			h.setWidth(screenWidth * width / viewWidth);
			h.setHeight(screenHeight * height / viewHeight);
		}
	}

	public void setScale(float value) {
		setScale(value, value);
	}

	/**
	 * The scale matrix is reset to identity first, so scaling is absolute rather than cumulative.
	 * The z scale is 0, which flattens depth.
	 */
	public void setScale(float sx, float sy) {
		float[] currentMatrix = getMatrixState().getScaleMatrix();
		
		// reset to identity before scaling
		System.arraycopy(MatrixStack.getIdentityMatrix(), 0, currentMatrix, 0, 16);
		Matrix.scaleM(currentMatrix, 0, sx, sy, 0.0f);

		scaleX = sx;
		scaleY = sy;
	}

	/**
	 * Get current X-scale
	 * @return Value
	 */
	public float getScaleX() {
		return scaleX;
	}

	/**
	 * Get current Y-scale
	 * @return Value
	 */
	public float getScaleY() {
		return scaleY;
	}

	/**
	 * Moves the layout position and the depth. The translate fields record only the most recent
	 * delta, not the running total.
	 */
	public void translate(float x, float y, float z) {
		// need to adjust actual ui position, otherwise hit-detection kicks in on wrong location
		setX(getX() + x);
		setY(getY() + y);
		setDepth(getDepth() + z);
		
		translateX = x;
		translateY = y;
		translateZ = z;
	}

	/**
	 * Only one axis is rotated. X is used if its component is positive, else Y if its component is
	 * positive, otherwise Z, and angles accumulate.
	 */
	public void rotate(float angle, float x, float y, float z) {
		if (x > 0) {
			rotateX += angle;
		} else if (y > 0) {
			rotateY += angle;
		} else {
			rotateZ += angle;
		}
	}

	public float getDepth() {
		return depth;
	}

	public void setDepth(float depth) {
		this.depth = depth;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
	
	/**
	 * Get current view visibility
	 * @return Visibility value
	 */
	public int getVisibility() {
		return visibility;
	}

	/**
	 * Alpha is pushed to the color and to every handle, so it takes effect without a texture
	 * rebuild.
	 */
	@Override
	public void setAlpha(float alpha) {
		super.setAlpha(alpha);

		if (color != null) {
			color.setAlpha(alpha);
		}
		
		for(int i = 0; i < handles.size(); i++) {
			handles.get(i).setAlpha(alpha);
		}
	}
	
	@Override
	public void setRenderScale(float scale) {
		super.setRenderScale(scale);
				
		for(int i = 0; i < handles.size(); i++) {
			handles.get(i).setRenderScale(scale);
		}
	}

	/**
	 * New handles inherit the view's current alpha and render scale, so they match the handles
	 * that already exist.
	 */
	protected void addHandle(TextureHandle handle) {
		handles.add(handle);

		if (handle instanceof TextureHandle) {
			handle.setAlpha(getAlpha());
			handle.setRenderScale(getRenderScale());
		}
	}

	protected void removeHandle(TextureHandle handle) {
		handles.remove(handle);
	}

	public void setResourceId(int value) {
		if (resourceId != value) {
			resourceId = value;
			bitmap = null;
			color = null;
			
			rebuildTexture();
		}
	}

	/**
	 * Null clears the texture. Setting the same bitmap again does not rebuild it.
	 */
	public void setBitmap(Bitmap value) {
		if (value == null) {
			clearTexture();
		} else if (bitmap != value) {
			bitmap = value;
			resourceId = 0;
			color = null;
			rebuildTexture();
		}
	}

	/**
	 * The alpha of the given color object is multiplied by the view's alpha in place. Passing the
	 * same instance again is ignored.
	 */
	public void setColor(Color2 color) {
		if (color == null) {
			clearTexture();
		} else if (this.color != color) {
			this.color = color;
			this.color.setAlpha(color.getAlpha() * getAlpha());
			
			resourceId = 0;
			bitmap = null;			
			                    
			rebuildTexture();
		}
	}
	
	/**
	 * Drops the main handle from the list without deleting its GL texture, and clears every
	 * texture source.
	 */
	private void clearTexture() {
		if (texture != null) {
			handles.remove(texture);
			texture = null;
		}

		bitmap = null;
		resourceId = 0;	
		color = null;
	}

	/**
	 * While detached, this does nothing; onAttached calls it again, so textures are only built
	 * once the view is attached. Color, resource and bitmap are kept mutually exclusive by their
	 * setters, so at most one of them produces the texture.
	 */
	private void rebuildTexture() {
		if (!attached)
			return;

		if (texture != null) {
			if (texture.getTextureId() > -1) {
				// release the rendered texture on the GL thread
				final int oldTextureId = texture.getTextureId();
				texture.setTextureId(-1);

				if (getRootView() != null)
					getRootView().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							GLUtils.deleteTexture(oldTextureId);
						}
					});
			}
			
			handles.remove(texture);
			texture = null;
		}

		// A color produces a type 0 handle, which is drawn as a flat colored sprite without a GL
		// texture.
		if (color != null) {
			texture = new TextureHandle(0);
			texture.setColor(color);
			
			sizeHandle(texture, width, height);
		}

		Bitmap remote = null;
		boolean local;

		// Raw resources are decoded here and marked local. A bitmap supplied by the caller is
		// marked non-local, and prepareBitmap receives that flag.
		if (resourceId != 0) {
			InputStream is = this.getViewContext().getResources().openRawResource(resourceId);

			try {
				remote = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
			local = true;
		} else if (bitmap != null) {
			remote = bitmap;
			local = false;
		} else {
			local = true;
		}

		int textureId;

		if (remote != null) {
			// The smoothing flag is global state in GLUtils, so it has to be set right before each
			// createTexture call.
			GLUtils.smoothScaling = isSmoothScaling();
			textureId = GLUtils.createTexture(getViewContext(), GLUtils.prepareBitmap(remote, local), true);
		} else {
			textureId = -1;
		}

		if (textureId > -1) {
			texture = new TextureHandle(1);
			texture.setTextureId(textureId);
			sizeHandle(texture, width, height);
		}

		if (texture != null) {
			// texture will not become visible,
			// until it is added to the handle array
			texture.setRenderScale(getRenderScale());
			// Inserting at index 0 puts the main texture in the lowest layer, beneath every other
			// handle.
			handles.add(0, texture);
		}
	}

	@Override
	public void onAttached() {
		attached = true;
		rebuildTexture();
	}

	@Override
	public void draw(boolean recursive) {		
		if (!isVisible() || !attached) {
			return;
		}

		MatrixStack stack = getMatrixState();
		float[] c = stack.getCurrentMatrix();
		
		stack.pushMatrix();

		// Finally apply parent transformation
		applyTransform(stack.getViewMatrix(), recursive); 
		
		// Apply view translationZ property
		Matrix.translateM(stack.getViewMatrix(), 0, 0, 0, translationZ);
		// Apply view rotation y property
		Matrix.rotateM(stack.getViewMatrix(), 0, viewRotationY, 0, 1, 0);
		
		Matrix.translateM(c, 0, glX, glY, 0);
		
		updateAnimations();
		
		// Each handle is pushed slightly towards the viewer so that layers do not z-fight. For
		// example, with depth 4, zScale 1 and layerIndex 2, the first handle sits at -4 + 0.0016 =
		// -3.9984 and the second at -3.998.
		float z = -depth;
		float layerZ = zScale * z;
		
		for (int i = 0; i < handles.size(); i++) {
			TextureHandle gc = null;

			try {
				gc = handles.get(i);
			} catch (Exception e) {}

			if (gc == null) {
				continue;
			}

			stack.pushMatrix();
			
			// simulate arbitrary z-positions
			// note that z-position values are inverted,
			// because main z-direction is into the screen
			Matrix.translateM(c, 0, 0, 0, layerIndex * 0.0008f + layerZ);
						
			// Rotations are applied in the order X, Y, then Z, after the layer offset, so each
			// handle rotates around its own layered position.
			if (rotateX != 0) {
				Matrix.rotateM(c, 0, rotateX, 1, 0, 0);
			}

			if (rotateY != 0) {
				Matrix.rotateM(c, 0, rotateY, 0, 1, 0);
			}

			if (rotateZ != 0) {
				Matrix.rotateM(c, 0, rotateZ, 0, 0, 1);
			}

			if (gc.getScaleX() != 1 || gc.getScaleY() != 1) {
				Matrix.scaleM(c, 0, gc.getScaleX(), gc.getScaleY(), 1.0f);
			}

			// The handle type selects the renderer: 0 is a solid color, 1 is a plain texture, and
			// 2 is a texture drawn with extra shader parameters.
			if (gc.getType() == 0) {
				ColorSprite sprite = ColorSprite.getInstance();

				Color2 color = gc.getColor();
				sprite.setColor(new float[] { color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() });
				sprite.setAlpha(gc.getAlpha());
				sprite.draw(stack.getMvpMatrix());
			}
			else if (gc.getType() == 1) {
				ShaderCache sprite = ShaderCache.getInstance();
				sprite.setTextureId(gc.getTextureId());
				sprite.setVertexBuffer(gc.getVertexBuffer());
				sprite.setAlpha(gc.getAlpha());
				sprite.draw(stack.getMvpMatrix());
			}
			else if (gc.getType() == 2) {
				GLProgram sprite = GLProgram.getInstance();
				sprite.setTextureId(gc.getTextureId());
				sprite.setVertexBuffer(gc.getVertexBuffer());
				sprite.setAlpha(gc.getAlpha());
				sprite.setShaderParams(gc.getShaderParams());
				sprite.draw(stack.getMvpMatrix());
			}

			// render the next layer slightly higher
			layerZ += 0.0004f;

			stack.popMatrix();
		}

		stack.popMatrix();
	}

	/**
	 * An animation with no transformation is dropped. An ended animation is dropped on the next
	 * frame in which it still reports running.
	 */
	private void updateAnimations() {
		for (int i = 0; i < animations.size(); i++) {
			TweenAnimation anim = animations.get(i);
			
			if (anim == null) {
				continue;
			}

			boolean invalidate = anim.isRunning();
			boolean ended = anim.hasEnded();

			Transformation transform = anim.getTransformation();

			if (transform == null) {
				anim.setRunning(false);
				animations.remove(anim);
			} else if (invalidate) {
				if (!ended) {
					anim.setHasMore(anim.computeTransformation(AnimationUtils.currentAnimationTimeMillis(), transform));
					GLViewItem v = anim.getView();

					if (anim instanceof FlingAnimation) {
						if (anim.isMoveChildren() && v instanceof ContainerView) {
							((ContainerView) anim.getView()).translateChildren(transform.getX(), transform.getY());
						} else {
							v.setX(getX() + transform.getX());
							v.setY(getY() + transform.getY());
						}

						// Fling depth is clamped so that a view never goes beyond its parent's
						// depth. A view without a parent is not clamped.
						float dp = getDepth() + transform.getZ();
						
						// prevent the depth scrolling from overlapping the parent
						if (v.getParent() != null && dp > v.getParent().getDepth()) {
							dp = v.getParent().getDepth();					
						}
						
						v.setDepth(dp);
					} else if (anim instanceof TranslateAnimation2) {
						// The x and y values of a TranslateAnimation2 transformation are used as
						// scale factors, not as offsets.
						v.setScale(transform.getX(), transform.getY());
					} else if (anim instanceof RotateAnimation) {
						v.rotate(transform.getAngle(), transform.getX(), transform.getY(), transform.getZ());
					} else if (anim instanceof AlphaAnimation) {
						v.setAlpha(transform.getAlpha());
					}
				} else {
					animations.remove(anim);
				}
			}
		}
	}

	private void applyFling(GLViewItem v, FlingAnimation anim, Transformation transform, boolean container) {
	}

	/**
	 * Each added animation gets a fresh Transformation and is marked running, so updateAnimations
	 * picks it up on the next draw.
	 */
	public void addAnimation(TweenAnimation value) {
		if (value != null) {
			value.setTransformation(new Transformation());
			value.setRunning(true);

			animations.add(value);
		}
	}

	public void setSelectionListener(SelectionListener listener) {		
		selectionListener = listener;
		
		if (listener != null) {
			setFocused(true);
		} else {
			if (actionListener == null) {
				setFocused(false);
			}
		}	
	}
	
	public boolean hasListeners() {		
		return selectionListener != null || actionListener != null;		
	}

	/**
	 * With timed selection on, focus comes only from the dwell timer path and is never granted
	 * here.
	 */
	public void focusIfAllowed() {
		if (!AppState.timedSelection) {
			focus();
		}
	}

	/**
	 * Ancestors are focused first, top-down, and any sibling holding focus is cleared before this
	 * view requests it. Direction 4 is passed to onFocusChanged.
	 */
	public void focus() {
		final ContainerView parent = getParent();

		if (parent != null) {			
			if (!parent.isSelected()) {
				parent.focus();
			}			
		   
			if (parent.getFocused() != this) {
				parent.clearFocus();
			}
			
			parent.requestFocus(this);
		}

		focused = true;
		onFocusChanged(4, true);
	}
		
	/**
	 * Listeners and the dwell timer react only to an actual change in selection. The timer starts
	 * only when the view becomes selected and has a callback.
	 */
	public void onFocusChanged(int direction, boolean value) {
		if (isSelected() != value) {
			selected = value;

			updateTimer(value);
			if (selectionListener != null) {
				selectionListener.onItemSelected(this, value);
			}
		}
	}

	public void updateTimer(boolean value) {
		if (value && callback != null && !timerRunning) {
			startTimer();
		}
	}
	
	public boolean onKeyDown(int keyCode) {
		// A key press during a dwell that has already reported onStart cancels it before the key
		// is passed to the action listener.
		if (firstFired) {
			if (callback != null) {
				callback.onCancel(this);
				stopTimer();
			}
		}

		return actionListener != null ? actionListener.onItemClick(this, keyCode) : false;
	}

	public boolean onKeyUp(int keyCode) {
		return actionListener != null ? actionListener.onItemLongClick(this, keyCode) : false;
	}

	public boolean onKeyLongPress(int keyCode) {
		return actionListener != null ? actionListener.onItemFocus(this, keyCode) : false;
	}

	public void setTranslateX(float value) {
		translateX = value;
	}
	
	public void setTranslateY(float value) {
		translateY = value;
	}
	
	public void setTranslateZ(float value) {
		translateZ = value;
	}
	
	public float getTranslateX() {
		return translateX;
	}
	
	public float getTranslateY() {
		return translateY;
	}
	
	public float getTranslateZ() {
		return translateZ;
	}

	public void saveSnapshot() {
		hasSnapshot = true;
		snapshotX = getX();
		snapshotY = getY();
	}

	public boolean hasSnapshot() {
		return hasSnapshot;
	}

	public float getSnapshotX() {
		return snapshotX;
	}

	public float getSnapshotY() {
		return snapshotY;
	}

	public boolean isClipped() {
		return clipped;
	}

	public void setClipped(boolean clipped) {
		this.clipped = clipped;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public float getGlX() {
		return glX;
	}
	
	public float getGlY() {
		return glY;		
	}

	public void setExtraX(float extraX) {
		this.extraX = extraX;
	}

	public float getExtraX() {
		return extraX;
	}

	public void setExtraY(float extraY) {
		this.extraY = extraY;
	}

	public float getExtraY() {
		return extraY;
	}	
	
	public void setExtraZ(float extraZ) {
		this.extraZ = extraZ;
	}

	public float getExtraZ() {
		return extraZ;
	}

	public static float getZScale() {
		return zScale;
	}

	public static void setZScale(float v) {
		zScale = v;
	}

	/**
	 * Texture ids are captured and cleared immediately, but GL deletion is posted to the GL
	 * thread, where the context is current. Without a root view, nothing is deleted and only the
	 * list is cleared.
	 */
	@Override
	public void onDetached() {
		attached = false;

		if (handles != null) {
			final int max = handles.size();

			for (int i = 0; i < max; i++) {
				if (handles.get(i).getType() == 1) {
					final int textureId = handles.get(i).getTextureId();
					handles.get(i).setTextureId(-1);

					if (getRootView() != null)
						getRootView().runOnGLThread(new Runnable() {
							@Override
							public void run() {
								GLUtils.deleteTexture(textureId);
							}
						});
				}
			}

			handles.clear();
		}
	}

	private GLRootView getRootView() {
		return rootView;
	}

	public float getViewRotationY() {
		return viewRotationY;
	}

	public void setViewRotationY(float viewRotationY) {
		this.viewRotationY = viewRotationY;
	}

	public float getTranslationZ() {
		return translationZ;
	}

	public void setTranslationZ(float translationZ) {
		this.translationZ = translationZ;
	}

	public void setSmoothScaling(boolean value) {
		smoothScaling = value;
	}

	public boolean isSmoothScaling() {
		return smoothScaling;
	}

	/**
	 * Starts the dwell timer, which ticks every 20 ms and counts assumed time rather than measured
	 * time. With the defaults (1500 and 2500), onStart fires on the 76th tick, when elapsed first
	 * exceeds 1500 at 1520, and onFinish fires on the 201st tick, when elapsed first exceeds 4000
	 * at 4020. Any running timer is stopped first, so a view never has two timers counting at
	 * once.
	 */
	private void startTimer() {
		stopTimer();
		
		timerRunning = true;
		timer = new Timer();
		
		timer.schedule(new TimerTask() {
			
			private int elapsed = 0;
			
			@Override
			public void run() {
				elapsed += 20;
				
				// Every tick rechecks all preconditions. If the view was detached or deselected,
				// the callback was cleared, or timed selection was switched off, the timer stops
				// instead of firing.
				if (attached && selected && callback != null && timerRunning && AppState.timedSelection && getRootView() != null) {
					
					// The finish check comes before the start check in each tick. stopTimer resets
					// firstFired, so the start branch below cannot fire again after finishing.
					if (elapsed > (firstDelay + secondDelay)) {
					
						elapsed = 0;
						stopTimer();
						
						// Callbacks are posted to the GL thread rather than run on the timer
						// thread. A finished dwell counts as both a click and a long click with
						// KEYCODE_ENTER.
						getRootView().runOnGLThread(new Runnable() {
	
							@Override
							public void run() {
								if (callback != null) {
									callback.onFinish(GLViewItem.this);
								}
	
								if (actionListener != null) {
									actionListener.onItemClick(GLViewItem.this, KeyEvent.KEYCODE_ENTER);
									actionListener.onItemLongClick(GLViewItem.this, KeyEvent.KEYCODE_ENTER);
								}
							}
						});
					}

					if (elapsed > firstDelay && !firstFired) {
						firstFired = true;
						
						getRootView().runOnGLThread(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onStart(GLViewItem.this);
								}
							}
						});
					}
				} else {
					// onCancel is only sent if onStart was already delivered. Unlike the other
					// callbacks, it runs directly on the timer thread.
					if (firstFired) {
						callback.onCancel(GLViewItem.this);
					}
					
					stopTimer();
				}
			}
		}, 20, 20);
	}
	
	/**
	 * Resetting firstFired here means a cancel is reported at most once per dwell.
	 */
	private void stopTimer() {
		timerRunning = false;
		firstFired = false;
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public int getFirstDelay() {
		return firstDelay;
	}

	public void setFirstDelay(int firstDelay) {
		this.firstDelay = firstDelay;
	}

	public int getSecondDelay() {
		return secondDelay;
	}

	public void setSecondDelay(int secondDelay) {
		this.secondDelay = secondDelay;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public void setTimings(int first, int second, Callback callback) {
		firstDelay = first;
		secondDelay = second;
		this.callback = callback;
	}

	/**
	 * Set layer index, used to offset the z-depth of the rendered layers
	 * @param layerIndex Layer index
	 */
	public void setLayerIndex(int layerIndex) {
		this.layerIndex = layerIndex;
	}
}
