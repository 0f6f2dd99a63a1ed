/*
 * GLSurfaceView renderer that draws a list of views either side by side for two eyes or as one
 * view, with the camera driven by the MojingSDK head tracker. Each frame it notifies views of
 * frame start, flattens and sorts the visible views, builds a view matrix from the latest head
 * pose, and draws every view per eye, into EyeFramebuffer when one is set. It then updates focus
 * and notifies frame end. A Timer thread writes yawOffset, flipped and headReady shortly after
 * start or reset. Keys go to the focused top-level view first, and d-pad keys it ignores move
 * focus through AppState.
 */
package com.jalvarix.playersdk.renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.KeyEvent;

import com.cyveto.mojing.MojingSDK;
import com.jalvarix.framebuffer.EyeFramebuffer;
import com.jalvarix.viewcore.render.ColorSprite;
import com.jalvarix.viewcore.render.GlResources;
import com.jalvarix.viewcore.render.Projection;
import com.jalvarix.viewcore.render.ShaderCache;
import com.jalvarix.viewcore.math.AppState;
import com.jalvarix.viewcore.math.Quaternion;
import com.jalvarix.viewcore.math.Vec3;
import com.jalvarix.viewcore.view.BaseView;
import com.jalvarix.viewcore.view.ContainerView;
import com.jalvarix.viewcore.view.GLViewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer {
	/**
	 * yawDegrees and pitchDegrees are degree offsets added to head yaw and pitch only in
	 * single-eye world-locked mode; they are volatile because other threads may set them.
	 */
	public volatile float yawDegrees, pitchDegrees, rollOffset, pitchOffset;
    private ArrayList<BaseView> views = new ArrayList<BaseView>();
    private int viewWidth = 0, viewHeight = 0;
    private float aspectRatio = 1;
    /**
     * trackerStarted becomes true in onSurfaceCreated and gates both the SDK FOV query and start2
     * in addView.
     */
    private boolean trackerStarted = false, sortViews = true, useSdkFov = true, headTracking = true, lookAt = false;
    private float[] headView = new float[16];
    private float maxPitch = 0;
    /**
     * Passed to StartTracker as the prediction value.
     */
    private int trackerPrediction = 100;
    private boolean trackerRunning = false;
    private boolean flipped = false;
    /**
     * yawOffset is written by the delayed timer task; pendingYaw is added to it once in single-eye
     * mode and then cleared.
     */
    private float yawOffset = 0, pendingYaw = 0, baseYaw = 0;
    private boolean headReady = false;
    private boolean dualEye = true;
    private boolean worldLocked = true;
    private EyeFramebuffer eyeFramebuffer;
    private AppState focusHelper = new AppState();
    private Quaternion leftEyeTransform, pitchTransform, yawTransform;
	private FrameCallback frameCallback;

    public interface FrameCallback {
        void onFrame();
    }

	public interface ToggleListener {
		void onChange(boolean isChecked);
	}

	public void setWorldLocked(boolean worldLocked) {
		this.worldLocked = worldLocked;
	}

	public SceneRenderer(Context context) {
	}

    /**
     * Starts the tracker at most once. On failure head tracking is turned off, which through
     * setHeadTracking makes headView a fixed look-at matrix.
     */
    private void startTracker() {
        if (!this.trackerRunning) {
            boolean trackerStarted = MojingSDK.StartTracker(this.trackerPrediction);
            if (!trackerStarted) {
                setHeadTracking(false);
                return;
            }
            this.trackerRunning = true;
        }
    }

    /**
     * Picks the near-plane distance used with a -1..1 frustum. It defaults to 2.4; with SDK FOV of
     * 80 or more it is 1/tan(fov/2), so a 90 degree FOV gives 1.0. A FOV from 60 up to 80 keeps
     * 2.4, and below 60 turns SDK FOV off until setSdkFov(true).
     */
    private void updateProjection() {

		float size = 2.4f;
		if (this.useSdkFov && this.trackerStarted) {
			float fov = MojingSDK.GetMojingWorldFOV();
			if (fov >= 80)
				size = (float) (1d / Math.tan(Math.toRadians(fov / 2)));
			else if (fov < 60)
				this.useSdkFov = false;
		}

    	Projection.setNear(size);
    }

    /**
     * Yaw and pitch in degrees are multiplied by this before being passed to setAxisAngle.
     */
    private final float degToRad = 0.017452778f;

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Set before updateProjection so the SDK FOV query can apply.
        this.trackerStarted = true;

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glEnable(32925); // GL_MULTISAMPLE

        updateProjection();
        // Single-eye mode replaces the computed near distance.
        if (!this.dualEye)
            Projection.setNear(0.91f);
        startTracker();

        scheduleYawSync();

        // Covers views added before the surface existed; views added later get start2 in addView.
        for (BaseView view : this.views) {
            view.start2();
            view.stop();
        }

		if (frameCallback != null)
	        frameCallback.onFrame();
		// The shared render caches are reset on every surface creation, after the views are
		// started and the frame callback has run.
		ColorSprite.reset();
		ShaderCache.reset();
		GlResources.reset();

        // The single-eye world-locked branch of onDrawFrame uses these, so onSurfaceCreated must
        // run before the first frame.
        yawTransform = new Quaternion();
        pitchTransform = new Quaternion();
        leftEyeTransform = new Quaternion();
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {

        // The eye framebuffer is set up only when SDK FOV is on at size change; otherwise eyes are
        // drawn as viewports on the default framebuffer.
        if (this.useSdkFov) {
            eyeFramebuffer = EyeFramebuffer.getInstance();
            eyeFramebuffer.resize(width, width / 2);
        }

		this.viewWidth = width;
		this.viewHeight = height;
		// One eye's aspect: a 1920x1080 surface gives 960/1080, about 0.889.
		this.aspectRatio = width / 2f / height;

		for (BaseView view : this.views)
			view.onSizeChange(width, height);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
        // With no views, even the clear is skipped.
        if ((this.views == null) || (this.views.size() == 0))
            return;

        for (int i = 0; i < this.views.size(); i++) {
			BaseView view = this.views.get(i);
			if (view != null)
				view.onFrameStart();
		}

        // Clears the default framebuffer; per-eye framebuffer clears happen in bindEye.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT |	GLES20.GL_DEPTH_BUFFER_BIT);

        ArrayList<BaseView> sortedViews = sortedViews();

        // When tracking is off, headView keeps whatever resetTracker last set.
        if (this.headTracking) MojingSDK.getLastHeadView(this.headView);
        float[] matrix = computeViewMatrix();

		// In single-eye world-locked mode the computed matrix is replaced by identity and then
		// rotated by head yaw plus yawDegrees around Y and by head pitch plus pitchDegrees around
		// X.
		if (!dualEye && this.worldLocked) {
			Matrix.setIdentityM(matrix, 0);
			float yawDeg = this.yawDegrees * degToRad;
			float pitchDeg = this.pitchDegrees * degToRad;

			float[] ypr = new float[3];
			AppState.getEulerAngles(this.headView, ypr, 0);
			pitchDeg += ypr[1];
			yawDeg += ypr[0];

			yawTransform.setAxisAngle( new Vec3( 0,1f,0 ), yawDeg );
			pitchTransform.setAxisAngle( new Vec3( 1f, 0,0 ), pitchDeg );
			leftEyeTransform = yawTransform.multiply(pitchTransform);
			float[] tmp = new float[16];
			System.arraycopy(leftEyeTransform.toMatrix4().getValues(), 0, tmp, 0, 16);
			Matrix.multiplyMM(matrix, 0, tmp, 0, matrix, 0);

		}

        // This local shadows the field and holds half the surface width, used as the square eye
        // viewport's height.
        int viewWidth = this.viewWidth / 2;

        if (this.dualEye) {

            for (int eye = 0; eye < 2; eye++) {
                if (this.eyeFramebuffer != null) {
                    this.eyeFramebuffer.bindEye(eye);
                } else {
                    // Each eye gets a square viewport of half the width, centred vertically: on
                    // 1920x1080 the viewports are 960x960 at x 0 and 960, y (1080-960)/2 = 60.
                    GLES20.glViewport(eye * this.viewWidth / 2, (this.viewHeight - viewWidth) / 2,
                            this.viewWidth / 2, viewWidth);
                }

                for (int i = 0; i < sortedViews.size(); i++) {
                    BaseView view = sortedViews.get(i);
                    if (view != null)
                    {
                        view.getMatrixState().setViewMatrix(matrix);

                        // The frustum is symmetric, -1..1 on both axes, matching the square eye
                        // viewport.
                        Matrix.frustumM(view.getMatrixState().getProjectionMatrix(), 0, -1, 1, -1, 1, Projection.getNear(),
                                Projection.getFar());
                        // The flag is true only for the first eye.
                        view.draw(eye == 0);
                    }
                }
            }
            // The two eye textures are submitted once, after both eyes are drawn.
            if (this.eyeFramebuffer != null)
                this.eyeFramebuffer.unbindAndDraw();
        } else {
            GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
            // Keeps the pixel aspect with left and right at -1..1: a 1080x1920 portrait surface
            // gives top 1920/1080, about 1.78.
            float top = (float)this.viewHeight / (float)this.viewWidth;
            float bottom = -top;
            float left = -1;
            float right = 1;
            float near = Projection.getNear();
            float far = Projection.getFar();

            for (int i = 0; i < sortedViews.size(); i++) {
                BaseView view = sortedViews.get(i);
                if (view != null)
                {
                    view.getMatrixState().setViewMatrix(matrix);

                    Matrix.frustumM(view.getMatrixState().getProjectionMatrix(), 0, left, right, bottom, top, near, far);
                    view.draw(true);
                }
            }
        }

		// Focus is updated from the final view matrix and the sorted list.
		focusHelper.updateFocus(matrix, sortedViews);

        for (int i = 0; i < this.views.size(); i++) {
            BaseView view = this.views.get(i);
            if (view != null)
                view.onFrameEnd();
        }
	}

    /**
     * With tracking in dual-eye look-at mode, a fixed matrix looking down -Z is turned by a third
     * of head pitch and yaw, each clamped to plus or minus maxPitch degrees. For example, a 30
     * degree pitch becomes 10, or 5 if maxPitch is 5. In every other case headView is copied, and
     * with tracking it is turned by yawOffset around Y when flipped is set.
     */
    private float[] computeViewMatrix() {

        float[] view = new float[16];

        if (this.headTracking) {
            float[] ypr = new float[3];
            AppState.getEulerAngles(this.headView, ypr, 0);

            if (this.dualEye) {

                if (this.lookAt) {

                    Matrix.setLookAtM(view, 0, 0, 0, 0, 0, 0, -4, 0, 1, 0);

                    float p = (float) Math.toDegrees(ypr[1]) / 3f;
                    if (p < -this.maxPitch) p = -this.maxPitch;
                    else if (p > this.maxPitch) p = this.maxPitch;
                    Matrix.rotateM(view, 0, -p, 1, 0, 0);
                    if (this.flipped) {
                        // A flipped device also gets a 180 degree turn around Z in look-at mode.
                        Matrix.rotateM(view, 0, -180, 0, 0, 1);
                    }

                    float h = (float) Math.toDegrees(ypr[0]) / 3f;
                    if (h < -this.maxPitch) h = -this.maxPitch;
                    else if (h > this.maxPitch) h = this.maxPitch;
                    Matrix.rotateM(view, 0, -h, 0, 1, 0);

                } else {

                    System.arraycopy(this.headView, 0, view, 0, 16);
                    if (this.flipped)
                        Matrix.rotateM(view, 0, this.yawOffset, 0, 1, 0);

                }
            } else {

                System.arraycopy(this.headView, 0, view, 0, 16);
                if (this.flipped)
                    Matrix.rotateM(view, 0, this.yawOffset, 0, 1, 0);
            }
        } else {
            System.arraycopy(this.headView, 0, view, 0, 16);
        }
        return view;
    }

    /**
     * Acts only on a change. Enabling creates the framebuffer only once the surface size is known;
     * otherwise eyeFramebuffer stays null until the next onSurfaceChanged. Disabling drops the
     * reference.
     */
    public void setSdkFov(boolean enabled) {
        if (this.useSdkFov != enabled) {
            if (enabled && this.viewWidth > 0 && this.viewHeight > 0) {
                this.eyeFramebuffer = EyeFramebuffer.getInstance();
                this.eyeFramebuffer.resize(this.viewWidth, this.viewHeight);
            } else this.eyeFramebuffer = null;
            this.useSdkFov = enabled;
            updateProjection();
        }
    }

	/**
	 * With tracking on, this acts only after the surface exists: it resets the SDK tracker and
	 * reschedules the flip check. With tracking off, headView is fixed looking toward -Z with +Y
	 * up.
	 */
	public void resetTracker() {
        if (this.headTracking) {
            if (this.trackerStarted) {
                MojingSDK.ResetTracker();
                scheduleYawSync();
            }
        } else {
            Matrix.setLookAtM(this.headView, 0, 0, 0, 0, 0, 0, -4, 0, 1, 0);
        }
    }

    // samples the head pose shortly after start/reset to detect an upside-down device
    private void scheduleYawSync() {
        // Each call creates a new Timer whose task runs once, 300 ms later, on the timer's thread.
        // In dual-eye mode a roll beyond 90 degrees either way, such as 170, sets flipped and
        // stores the current yaw in yawOffset. In single-eye mode yawOffset becomes yaw plus
        // pendingYaw, which is then used up.
        if (this.headTracking)

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    float[] angles = new float[3];
                    float[] m = new float[16];
                    MojingSDK.getLastHeadView(m);
                    AppState.getEulerAngles(m, angles, 0);
                    double a = Math.toDegrees(angles[2]);
                    if (dualEye) {
                        if (Math.abs(a) > 90d) {
                            yawOffset = (float) Math.toDegrees(angles[0]);
                            flipped = true;
                        } else flipped = false;
                    } else {
                        yawOffset = (float) Math.toDegrees(angles[0]) + pendingYaw;
                        pendingYaw = 0f;
                    }
                    headReady = true;

                }
            }, 300);

    }

	public void addView(BaseView view) {
		// Views added before the surface exists are started in onSurfaceCreated.
		if (this.trackerStarted) view.start2();

        this.views.add(view);
	}

    public void addFocusableView(GLViewItem view, boolean focus) {
        addView(view);
        if (focus) {
            // The state-4 flag moves from the old focused view to the new one.
            if (this.focusHelper.getFocusedView() != null)
                this.focusHelper.getFocusedView().setState(4, false);
            this.focusHelper.setFocusedView(view);
            view.setState(4, true);
        }
    }

	public void removeView(BaseView view) {
		if (view instanceof GLViewItem) {
			GLViewItem v = (GLViewItem)view;
			GLViewItem f = this.focusHelper.getFocusedView();
			// Focus is cleared when the removed view is the focused view or contains it.
			if ((v == f) || (v.contains(f))) this.focusHelper.setFocusedView(null);
		}
		this.views.remove(view);
	}

    /**
     * Depth-first, with each container placed before its children. The container itself is always
     * included, but its children are added only while it is visible.
     */
    private ArrayList<GLViewItem> flattenViews(ContainerView container) {
        ArrayList<GLViewItem> views = new ArrayList<GLViewItem>();
        views.add(container);
        if (container.isVisible()) {
            int count = container.getChildren().size();
            for (int i = 0; i < count; i++) {
                GLViewItem v = container.getChildAt(i);
                if (v instanceof ContainerView)
                    views.addAll(flattenViews((ContainerView) v));
                else
                    views.add(v);
            }
        }
        return views;
    }

	/**
	 * Visible top-level views that are not GLViewItems come first, in list order; invisible
	 * top-level views are dropped. Flattened GLViewItems follow, sorted and numbered with
	 * setDrawOrder from 0. Any exception during collection or sorting is swallowed, and whatever
	 * allViews holds is still appended.
	 */
	private ArrayList<BaseView> sortedViews() {
        ArrayList<BaseView> resultViews = new ArrayList<BaseView>();
        ArrayList<GLViewItem> allViews = new ArrayList<GLViewItem>();
		if (this.sortViews) {
			try {
                for (BaseView v : this.views) {
                    if (v.isVisible()) {
                        if (v instanceof ContainerView)
                            allViews.addAll(flattenViews((ContainerView)v));
                        else if (v instanceof GLViewItem)
                            allViews.add((GLViewItem)v);
                        else
                            resultViews.add(v);
                    }
                }

                // descending by depth, then by z-index
                Collections.sort(allViews, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareViews((GLViewItem) lhs, (GLViewItem) rhs);
                    }

                    public int compareViews(GLViewItem a, GLViewItem b) {
                        // Sorts by greater depth first, so depth 5 comes before depth 2, then by
                        // greater z-index; a null on either side counts as equal.
                        return a == null || b == null ?
                                0 : (a.getDepth() < b.getDepth()) ? 1 : (a.getDepth() > b.getDepth()) ? -1 : (a.getZIndex() < b.getZIndex()) ? 1 : (a.getZIndex() > b.getZIndex()) ? -1 : 0;
                    }

                });

                int i = 0;
                for (GLViewItem v: allViews) {
                    if (v != null) {
                        v.setDrawOrder(i++);
                    }
                }
			} catch (Exception e) {}
		}
        resultViews.addAll(allViews);
        return resultViews;
	}

    /**
     * Looks only at top-level views, not container children, and returns the first one that is
     * visible and focused.
     */
    private GLViewItem findFocusedView() {
        for (int i = 0; i < this.views.size(); i++)
            if (this.views.get(i) instanceof GLViewItem) {
                GLViewItem view = (GLViewItem) this.views.get(i);
                if (view.isVisible() && view.isFocused())
                    return view;
            }
        return null;
    }

    /**
     * Collects top-level GLViewItems whether or not they are visible.
     */
    private ArrayList<GLViewItem> collectFocusableViews() {

        ArrayList<GLViewItem> result = new ArrayList<GLViewItem>();

        for (BaseView view : this.views)
            if (view instanceof GLViewItem)
                result.add((GLViewItem) view);

        return result;

    }

    /**
     * The focused view gets the key first. If it does not handle the key, left, right, up and down
     * move focus with directions 0, 1, 2 and 3, and the focused view may be null. The method
     * returns false even when focus moved.
     */
    public boolean dispatchKey(int code) {
        boolean result;
        GLViewItem view = findFocusedView();

        result = ((view != null) && view.onKey(code));

        if (result)
            return true;

        ArrayList<GLViewItem> flatViews = collectFocusableViews();

        switch (code){

            case KeyEvent.KEYCODE_DPAD_LEFT:
                this.focusHelper.moveFocus(0, view, flatViews);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                this.focusHelper.moveFocus(1, view, flatViews);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                this.focusHelper.moveFocus(2, view, flatViews);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                this.focusHelper.moveFocus(3, view, flatViews);
                break;
        }

        return false;
    }

    /**
     * False when no top-level view is visible and focused.
     */
    public boolean isKeyDown(int code) {
        GLViewItem view = findFocusedView();
        return (view != null) && view.onKeyDown(code);
    }

    public boolean isKeyUp(int code) {
        GLViewItem view = findFocusedView();
        return (view != null) && view.onKeyUp(code);
    }

    public boolean isHeadTracking() {
        return this.headTracking;
    }

    /**
     * A change calls resetTracker under the new value: turning tracking off fixes headView, and
     * turning it on resets the SDK tracker once the surface exists.
     */
    public void setHeadTracking(boolean headTracking) {
        if (this.headTracking != headTracking) {
            this.headTracking = headTracking;
            resetTracker();
        }
    }

    public void setFrameCallback(FrameCallback callback) {
        this.frameCallback = callback;
    }

    public boolean isLookAt() {
        return this.lookAt;
    }

    public void setLookAt(boolean lookAt) {
        if (this.lookAt != lookAt) resetTracker();
        this.lookAt = lookAt;
    }

    public float getMaxPitch() {
        return maxPitch;
    }

    /**
     * Clamp in degrees for look-at mode; the default of 0 removes all head rotation there.
     */
    public void setMaxPitch(float maxPitch) {
        this.maxPitch = maxPitch;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    /**
     * Read every frame and by the timer task; the single-eye near distance is set only in
     * onSurfaceCreated.
     */
    public void setDualEye(boolean dualEye) {
        this.dualEye = dualEye;
    }

    public boolean isDualEye() {
        return dualEye;
    }
}
