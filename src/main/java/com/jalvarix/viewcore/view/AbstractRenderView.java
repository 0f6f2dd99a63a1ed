/*
 * Drives an OpenGL view that samples frames from a SurfaceTexture and keeps the host surface
 * redrawing with a 40 ms timer. createTexture makes the GL texture and the SurfaceTexture bound to
 * it, and onFrame latches the newest image into that texture before the base class draws. The
 * start and activation hooks restart the timer, and pause, resume and onDestroy stop it. State
 * changes go to an optional ComponentListener through small notify and dispatch helpers.
 * Subclasses supply readiness, playback and size details through the abstract methods.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.cyveto.mojing.MojingSurfaceView;
import com.jalvarix.viewcore.BaseViewActivity;
import com.jalvarix.viewcore.model.GlResources;
import com.jalvarix.viewcore.model.TextureHandle;
import com.jalvarix.viewcore.listener.ComponentListener;
import com.jalvarix.viewcore.math.GLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 渲染基类
 */
public abstract class AbstractRenderView extends GLBaseView{

	/**
	 * Display modes kept by setMode; of these, only MODE_DEFAULT triggers work here, a texture
	 * reset.
	 */
	public static int MODE_DEFAULT=1;
	public static int MODE_SECOND=2;
	public static int MODE_THIRD=3;
	public static int MODE_FOURTH=4;
	public static int MODE_FIFTH=5;
	
	protected Context context;
	
	private ComponentListener listener;

	private Timer renderTimer;
	/**数据源*/
	private String dataSource;
	/**
	 * Stored by setOffset; the int arguments are widened to float.
	 */
	private float offsetX=0,offsetY=0;//偏移量
	
	/** 显示模式 */
	private int mode=MODE_DEFAULT;
	/** 上次显示角度 */
	private int lastAngle=0;
	
	
	/**
	 * Created in createTexture, bound to textureId; onFrame reads it only once it is non-null.
	 */
	private SurfaceTexture surfaceTexture;
	private GLRootView rootView;
	private List<TextureHandle> textures=new ArrayList<TextureHandle>();
	private TextureHandle textureController;
	
	public AbstractRenderView(Context context,GLRootView rootView) {
		super(context);
		this.context=context;
		this.rootView=rootView;
	}


	public void start(){
		startRenderTimer();
	}
	
	/**
	 * Stops any running timer first, so each call leaves one fresh timer; with a 40 ms delay and
	 * period it asks for about 25 redraws per second.
	 */
	private void startRenderTimer(){
		stopRenderTimer();
		renderTimer=new Timer();
		renderTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(getHostContext() instanceof BaseViewActivity){
					BaseViewActivity activity=(BaseViewActivity) getHostContext();
					if(activity!=null && activity.getSurfaceView()!=null){
						MojingSurfaceView mojingSurfaceView=activity.getSurfaceView();
						// A redraw is asked for only in when-dirty mode; in continuous mode the
						// surface already draws every frame.
						if(mojingSurfaceView.getRenderMode()== GLSurfaceView.RENDERMODE_WHEN_DIRTY){//按需绘制渲染模式
							mojingSurfaceView.requestRender();
						}
					}//END if
				}else{
					// A host that is not a BaseViewActivity falls back to the GLRootView given to
					// the constructor.
					if(context!=null && rootView!=null){
						MojingSurfaceView mojingSurfaceView=rootView;
						if(mojingSurfaceView.getRenderMode()== GLSurfaceView.RENDERMODE_WHEN_DIRTY){//按需绘制渲染模式
							mojingSurfaceView.requestRender();
						}
					}//END if
				}//END if
			}
		}, 40, 40);
	}
	
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
	 * startRenderTimer builds a new one.
	 */
	private void stopRenderTimer(){
		if(renderTimer!=null){
			renderTimer.cancel();
			renderTimer=null;
		}
	}
	
	public void pause(){
		stopRenderTimer();
	};

	public void resume(){
		stopRenderTimer();
	};

	public SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}

	/**
	 * 设置数据源
	 */
	public void setDataSource(String dataSource){
		this.dataSource=dataSource;
		// isReady is called for its effect in the subclass; its boolean result is ignored here.
		isReady();
	}
	
	protected String getDataSource(){
		return dataSource;
	}

	public void setListener(ComponentListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 设置偏移量
	 */
	public void setOffset(int offsetX,int offsetY){
		this.offsetX=offsetX;
		this.offsetY=offsetY;
		noop();
	}
	
	/**
	 * 返回模式
	 */
	public int getMode(){
		return mode;
	}
	
	/**
	 * 设置模式
	 */
	public void setMode(int mode){
		this.mode=mode;
		if(this.mode==MODE_DEFAULT && textureController!=null){
			textureController.reset(GlResources.TextureKind.TEXTURE_TYPE_ALL);
		}
	}
	
	/**
	 * 显示角度
	 */
	public void setAngle(int angle){
		// Rotation accumulates, so only the change is applied: with lastAngle 30, setAngle(90)
		// rotates by 60 degrees about the z axis.
		rotate(angle-lastAngle, 0, 0, 1);
		this.lastAngle=angle;
	}
	
	protected int getLastAngle() {
		return lastAngle;
	}

	/**
	 * Sends onHide to the listener, then restarts the redraw timer.
	 */
	protected void onActivated(){
		if(listener!=null){
			listener.onHide(this);//通知视图要隐藏了
		}
		startRenderTimer();
	}
	
	protected void notifyReady(){
		if(listener!=null){
			listener.onDismiss(this);
		}
	}
	protected void notifyStopped(){
		if(listener!=null){
			listener.onShow(this);
		}
		startRenderTimer();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		stopRenderTimer();
		// Clearing the flag lets a later onShow set it again after destroy.
		initialized=false;
	}


	
	private void noop(){}

	/**
	 * Returns the listener's answer, or false when no listener is set.
	 */
	protected boolean dispatchEvent(int event,Object obj){
		return listener!=null?listener.onPayloadChange(this, event,obj):false;
	}

	protected void notifyState(int event){
		if(listener!=null){
			listener.onIndexChange(this, event);
		}
	}
	
	protected boolean queryEvent(int event,int index){
		return listener!=null?listener.onResize(this, event,index):false;
	}
	/***
	 * 通知进度变化
	 */
	protected void notifyProgress(final AbstractRenderView renderView,final int progress, final int total){
			if(listener!=null){
				listener.onRangeChange(this, progress, total);
			}
	}

	protected void notifyMessage(final AbstractRenderView renderView,final String message){
			if(listener!=null && message!=null){
				listener.onTitleChange(this, message.toString());
			}
	}

	@Override
	public void onShow(){
		if(!initialized){
		}
		initialized=true;
		super.onShow();
	}
	
	
	@Override
	public void onFrame(boolean openGLInitFinished) {
		// updateTexImage needs the GL context current, so it waits for openGLInitFinished; if it
		// throws, the method returns before super.onFrame, skipping this frame's draw.
		if(surfaceTexture!=null && openGLInitFinished ){
			try{
			// 如果SurfaceTexture不是null并且OpenGL初始化完成时, 查询是否有新的帧显示
			// 如果有, 调用该方法将图像内容写入到 OpenGL ES纹理对象
			surfaceTexture.updateTexImage();
			// 获得SurfaceTexture转变之后的变换矩阵
			float[] mtx = new float[16];
			surfaceTexture.getTransformMatrix(mtx);
			}catch(RuntimeException e){
				// 更新纹理失败时跳过本帧
				return;
			}
		}
		super.onFrame(openGLInitFinished);
	}

	@Override
	public void createTexture() {
		textureId = GLUtils.genTexture();
		// The SurfaceTexture feeds the texture named by textureId, which onFrame then updates.
		surfaceTexture = new SurfaceTexture(textureId);
	}
	
	/**
	 * 渲染器是否已经准备好了，设置数据源后调用
	 */
	protected abstract boolean isReady();
	
	/**
	 * 初始化渲染器，纹理。
	 */
	protected abstract void initRender();
	
	/**
	 * 设置播放进度
	 */
	public abstract void setValue(int value);
	
	/**
	 * 释放资源
	 */
	public abstract void release();
	
	/**
	 * 播放区域的宽度
	 */
	public abstract int getPlayAreaWidth();

	/**
	 * 播放区域的高度
	 */
	public abstract int getPlayAreaHeight();

	/**
	 * 是否正在播放
	 */
	public abstract boolean isPlaying();
	

	
	private boolean isFullscreenReady(){
		BaseViewActivity activity=(BaseViewActivity) getHostContext();
		if(activity!=null){
			GLRootView rootView=activity.getSurfaceView();
			if(rootView!=null && rootView.isFullscreen()){
				return true;
			}//END if
		}//END if
		return false;
	}
}
