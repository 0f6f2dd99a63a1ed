/*
 * Draws a progress control in one of two shapes, held in a single ImageView2 child sprite. In
 * rectangle mode the view gets a base background, and setProgress sizes the sprite's width to the
 * fraction of the padded inner width. In circle mode the sprite fills the view and a background
 * thread rotates it in fixed steps for as long as the rotating flag stays true. Every image or
 * color setter replaces the sprite and then calls refreshSprite, which adds it as a child and
 * starts the rotation when needed.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvarix.viewcore.model.Anchor;
import com.jalvarix.viewcore.model.Color2;

/**
 * 内部特定形状进度绘制控件<br>
 * 1.如果不设置形状，那么默认矩形<br>
 * 2.如果是圆形模式，通过setBitmap/setResourceId可以设置要显示的图片<br>
 * 3.如果不调用，那么不显示图片<br>
 * 4.通过setProgress设置数值，范围是[0,100]<br>
 * 5.如果设置圆形模式，默认旋转，通过stopRotation可以停止旋转<br>
 * 6.如果方块模式，可以通过setColor修改进度显示的颜色
 *
 */
public class ShapeProgressView extends ContainerView{

	private ImageView2 sprite;
	private Anchor.ShapeType shape=Anchor.ShapeType.RECTANGLE;
	/**
	 * White background in rectangle mode, drawn behind the progress sprite.
	 */
	private Color2 baseColor=new Color2(1f,1f,1f);
	/**
	 * Green used when setProgress finds no sprite and builds one.
	 */
	private Color2 progressColor=new Color2(0.2f,1f,0.2f);
	
	private Context context;
	private boolean rotating=false;
	/**
	 * Milliseconds the rotation thread sleeps between steps.
	 */
	private int frameDelay=100;
	private float progress=0;
	private float rotateAngle=45f;
	public ShapeProgressView(Context context) {
		super(context);
		this.context=context;
		initFocusNavigator();
	}
	
	public ShapeProgressView(Context context,Anchor.ShapeType shape) {
		super(context);
		this.context=context;
		this.shape=shape;
		initFocusNavigator();
	}

	/**
	 * Only rectangle mode gets the base background; a circle view has none set here.
	 */
	public void initFocusNavigator(){
		if(shape==Anchor.ShapeType.RECTANGLE){
			super.setBackgroundColor(baseColor);
		}
	}

	@Override
	public void layout(float left, float top, float right, float bottom) {
		// The bounds offset this view itself before the sprite is moved to the new position.
		alignChild(this, left, top, right, bottom);
		if(sprite!=null){
			sprite.setX(getX());
			sprite.setY(getY());
		}
		super.layout(left, top, right, bottom);
	}

	/**
	 * Shifts the child by its alignment: for DEFAULT, LEFT, TOP or no alignment, x 0, left 10 and
	 * pivotX 4 give a new x of 6; RIGHT and BOTTOM instead offset by the extent less the passed
	 * right or bottom.
	 */
	private void alignChild(GLViewItem child,float x,float y,float width,float height){
		if(child!=null){
			if(child.getAlignment()==null || child.getAlignment().equals(Anchor.Alignment.DEFAULT)
					|| child.getAlignment().equals(Anchor.Alignment.LEFT) || child.getAlignment().equals(Anchor.Alignment.TOP)){
				child.setX(child.getX()+x-getPivotX());
				child.setY(child.getY()+y-getPivotY());
			}else if(child.getAlignment().equals(Anchor.Alignment.RIGHT)){
				child.setX(child.getX()-width+getExtentX());
				child.setY(child.getY()+y-getPivotY());
			}else if(child.getAlignment().equals(Anchor.Alignment.BOTTOM)){
				child.setX(child.getX()+x-getPivotX());
				child.setY(child.getY()-height+getExtentY());
			}else if(child.getAlignment().equals(Anchor.Alignment.CENTER_VERTICAL)) {
				child.setX(child.getX()+x-getPivotX());
			}else if(child.getAlignment().equals(Anchor.Alignment.CENTER_HORIZONTAL)) {
				child.setY(child.getY()+y-getPivotY());
			}
		}
	}

	@Override
	public void resize(float width, float height) {
		// Always resets the origin to 0,0 with the new size.
		setLayoutParams(0, 0, width, height);
	}
	
	/**
	 * 设置图片资源Id
	 */
	public void setResourceId(int resourceId){
		// Drops the old sprite so only one child image remains.
		if(sprite!=null) removeChild(sprite);
		sprite=new ImageView2(context);
		sprite.setResourceId(resourceId);
		refreshSprite();
	}
	
	/**
	 * 设置图片
	 */
	public void setBitmap(Bitmap bitmap){
		if(sprite!=null) removeChild(sprite);
		sprite=new ImageView2(context);
		sprite.setBitmap(bitmap);
		refreshSprite();
	}
	
	/**
	 * 设置进度颜色
	 */
	public void setColor(Color2 color){
		if(sprite!=null) removeChild(sprite);
		sprite=new ImageView2(context);
		sprite.setColor(color);
		refreshSprite();
	}
	
	/**
	 * 设置当前值，范围[0,100]，超出范围时忽略
	 */
	public void setProgress(float progress){
		// Values outside [0,100] return before any state changes.
		if(progress<0 || progress>100){
			return;
		}
		if(sprite==null){
			setColor(progressColor);
		}
		this.progress=progress;
		// Width is the inner width times progress/100: a width of 200 with 10 padding on each side
		// gives 180, and progress 50 gives 90.
		sprite.setLayoutParams(getX()+getPaddingLeft(), getY()+getPaddingTop(), ((getWidth()-getPaddingLeft()-getPaddingRight())/100f)*progress, getHeight()-getPaddingTop()-getPaddingBottom());
	}
	
	public void setProgressValue(int value){
		setProgress(value);
	}
	
	@Override
	public void start2() {
		super.start2();
	}
	
	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
	}
	
	
	private void refreshSprite(){
		if(sprite!=null){
			// Each setter builds a new sprite and adds it as a child; the setter has already
			// removed the earlier sprite.
			addChild(sprite);
			if(shape==Anchor.ShapeType.CIRCLE){
				// A circle sprite covers the whole view rather than a fraction of it.
				sprite.setLayoutParams(getX(), getY(), getWidth(), getHeight());
				if(!rotating){
					rotating=true;
					startRotation();
				}
			}//END if
		}//END if
	}
	
	/**
	 * The loop rereads the rotating flag each step and exits after its next sleep once the flag is
	 * false.
	 */
	private void startRotation(){
		new Thread(new Runnable() {
			public void run() {
				while(rotating){
					try {
						Thread.sleep(frameDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// With the defaults, 45 degrees every 100 ms, a full turn takes 8 steps, about
					// 0.8 s; each step rotates the sprite currently held in the field.
					sprite.rotateBy(-rotateAngle, 0, 0, 1);
				}//END while
			}//END run
		}).start();
	}

	/**
	 * 圆形模式下，旋转的速度<br>
	 * 最快是0<br>
	 * 默认100<br>
	 */
	public void setFrameDelay(int frameDelay) {
		this.frameDelay = frameDelay;
	}

	/**
	 * 返回当前进度值<br>
	 * 范围[0,100]<br>
	 */
	public float getFocusedChild() {
		// Returns the last value that setProgress accepted, in [0,100].
		return progress;
	}

	@Override
	public void recycle() {
		// A discarded view ends its rotation thread too.
		rotating=false;
		super.recycle();
	}

	/**
	 * 圆形模式下，停止旋转
	 */
	public void stopRotation(){
		// Only clears the flag; the thread stops after its current sleep.
		rotating=false;
	}

	/**
	 * 圆形模式下，返回每次旋转的角度
	 */
	public float getRotateAngle() {
		return rotateAngle;
	}

	/**
	 * 设置圆形模式下，每次旋转的角度<br>
	 * 默认45度<br>
	 */
	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}
	
	
	
}
