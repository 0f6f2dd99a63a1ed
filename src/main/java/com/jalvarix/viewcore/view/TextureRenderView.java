/*
 * Abstract GL view item that shows a frame stream through a SurfaceTexture bound to a GL texture.
 * Subclasses supply the source, playback and video size, and feed frames into getSurfaceTexture().
 * The texture and SurfaceTexture are created once per surface, and each draw latches the newest
 * frame and shows either the whole texture or one half of it for the stereo modes. While the root
 * view renders only on request, a timer asks it to render every 40 ms. Changes to content size,
 * display mode or bounds recompute the padding to keep the content's aspect ratio, and subclass
 * events are forwarded to the GestureListener.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.jalvarix.viewcore.listener.GestureListener;
import com.jalvarix.viewcore.math.TextureUtils;
import com.jalvarix.viewcore.model.Color2;
import com.jalvarix.viewcore.model.GlResources;
import com.jalvarix.viewcore.model.TextureHandle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频渲染控件（需要视频解码器和GLRootView结合使用）
 */
public abstract class TextureRenderView extends GLViewItem {
    public static int MODE_NORMAL = 1;
    public static int MODE_STEREO_LEFT_RIGHT = 2;
    public static int MODE_STEREO_TOP_BOTTOM = 3;
    /**
     * Modes other than the two stereo ones show the whole texture in draw.
     */
    public static int MODE_4 = 4;
    public static int MODE_5 = 5;

    private TextureHandle texturePlane;
    private SurfaceTexture surfaceTexture;
    private float contentWidth = 0;
    private float contentHeight = 0;
    private int displayMode = MODE_NORMAL;
    private GestureListener listener;
    /**
     * Degrees last passed to setRotation, kept so that each call rotates only by the difference.
     */
    private int rotation = 0;
    /**
     * True once the texture exists for the current surface; it is cleared when the surface is
     * destroyed, so the next surface gets a fresh texture.
     */
    private boolean initialized = false;
    private GLRootView rootView;
    private Timer refreshTimer;
    private String sourcePath;

    public TextureRenderView(Context context, GLRootView rootView) {
        super(context);
        this.rootView = rootView;
        setColor(new Color2(0f, 0f, 0f));
    }

    public void onResume() {
        startRefreshTimer();
    }

    private void startRefreshTimer() {
        // Stopping any existing timer first keeps at most one timer running.
        stopRefreshTimer();

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            public void run() {
                // The task runs on the Timer's own thread and prompts the root view only in
                // RENDERMODE_WHEN_DIRTY; a 40 ms period gives about 25 frames per second.
                if (rootView.getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                    rootView.requestRender();
                }
            }
        }, 40, 40);
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void onPause() {
        stopRefreshTimer();
    }

    public void onDestroy() {
        stopRefreshTimer();
    }

    /**
     * 获得用于显示的纹理对象
     * @return 用于显示的纹理对象
     */
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public abstract void setSourceIndex(int index);

    public void setSourcePath(String path) {
        // The path is stored before prepareSource runs, so subclasses can read it through
        // getSourcePath.
        sourcePath = path;
        prepareSource();
    }

    protected abstract boolean prepareSource();

    protected String getSourcePath() {
        return sourcePath;
    }

    protected abstract void startPlayback();

    public abstract void stopPlayback();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract boolean isPlaying();

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        updateLayout();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        updateLayout();
        // Normal mode resets the texture to its whole area at once; the stereo halves are chosen
        // per draw.
        if (displayMode == MODE_NORMAL && texturePlane != null) {
            texturePlane.setTextureType(GlResources.TextureKind.TEXTURE_TYPE_ALL);
        }
    }

    public void setRotation(int deg) {
        // Going from 90 to 180, for example, rotates by a further 90. At 90 or 270 the item is
        // scaled by height over width so the turned content fits.
        rotate(deg - rotation, 0, 0, 1);
        rotation = deg;
        if ((rotation % 360 == 90 || rotation % 360 == 270))
            setScale(getHeight() / getWidth());
        else
            setScale(1);
    }

    protected int getRotation() {
        return rotation;
    }

    protected void notifyReady() {
        if (listener != null)
            listener.onTap(this);
        // The refresh timer is restarted here, as it is in notifyUpdate.
        startRefreshTimer();
    }

    protected boolean queryInfo(int what, Object extra) {
        if (listener != null)
            return listener.onInfo(this, what, extra);
        return false;
    }

    protected void notifyValue(int value) {
        if (listener != null)
            listener.onValue(this, value);
    }

    protected void notifyDone() {
        if (listener != null)
            listener.onRelease(this);
    }

    protected void notifyUpdate() {
        if (listener != null)
            listener.onLongPress(this);
        startRefreshTimer();
    }

    protected boolean queryEvent(int key, int code) {
        if (listener != null)
            return listener.onDrag(this, key, code);
        return false;
    }

    protected void notifyProgress(TextureRenderView item, int current, int duration) {
        if (listener != null)
            listener.onScroll(this, current, duration);
    }

    protected void notifyMessage(TextureRenderView item, String msg) {
        if (listener != null && msg != null)
            listener.onTextEntered(this, msg.toString());
    }

    private void updateLayout() {
        // Nothing changes until a content width is known. For example, 1920x1080 content in a
        // 1000x1000 view gives a ratio of 0.5625, which is below 1, so the top and bottom padding
        // are (1000 - 562.5) / 2 = 218.75 each.
        if (contentWidth != 0) {
            float aspectRatio = (float) contentHeight / (float) contentWidth;
            // For top-bottom stereo the ratio is doubled: 0.5625 becomes 1.125, which exceeds 1
            // and instead pads each side by (1000 - 1000 / 1.125) / 2, about 55.6.
            if (displayMode == MODE_STEREO_TOP_BOTTOM)
                aspectRatio *= 2;
            float widthScale = getWidth();
            float heightScale = getHeight();
            float left = 0, top = 0;
            if (aspectRatio > heightScale / widthScale) {
                left = (getWidth() - heightScale / aspectRatio) / 2.0f;
                top = 0;
            } else {
                left = 0;
                top = (getHeight() - aspectRatio * widthScale) / 2.0f;
            }
            setPadding(left, top, left, top);
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        updateLayout();
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        updateLayout();
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);
        updateLayout();
    }

    @Override
    protected void setTextureSize(TextureHandle texture, float width, float height) {
        super.setTextureSize(texture, width, height);
        // While the content size is unknown, the texture keeps a 1:1 scale.
        if (texture == texturePlane && (contentWidth == 0 || contentHeight == 0)) {
            texture.setScaleX(1.0f);
            texture.setScaleY(1.0f);
        }
    }

    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();
        if (!initialized)
            createTexture();
        initialized = true;
    }

    @Override
    public void onSurfaceChanged() {
        super.onSurfaceChanged();
    }

    @Override
    public void onSurfaceDestroyed() {
        super.onSurfaceDestroyed();
        initialized = false;
    }

    @Override
    public void createTexture() {
        // The previous handle is removed so that only one texture plane stays attached.
        if (texturePlane != null)
            removeTexture(texturePlane);
        int textureId = TextureUtils.createTextureId();
        texturePlane = new TextureHandle(2);
        texturePlane.setTextureId(textureId);
        setTextureSize(texturePlane, getInnerWidth(), getInnerHeight());
        surfaceTexture = new SurfaceTexture(textureId);
        addTexture(texturePlane);
    }

    @Override
    public void draw(boolean left) {
        if (texturePlane == null)
            return;
        // The frame is latched only on the left-eye pass, so both eyes show the same frame; if
        // updateTexImage throws, this draw is skipped.
        if (surfaceTexture != null && left)
            try {
                surfaceTexture.updateTexImage();
                float[] tranMatrix = new float[16];
                surfaceTexture.getTransformMatrix(tranMatrix);
            } catch (RuntimeException ex) {
                return;
            }
        if (texturePlane == null)
            return;
        if (displayMode == MODE_STEREO_LEFT_RIGHT || displayMode == MODE_STEREO_TOP_BOTTOM) {
            // When the root view reports a flipped stereo layout, the two halves are swapped.
            if (isFlipped())
                left = !left;

            if (left)
                texturePlane.setTextureType(GlResources.TextureKind.TEXTURE_TYPE_LEFT);
            else
                texturePlane.setTextureType(GlResources.TextureKind.TEXTURE_TYPE_RIGHT);
        } else {
            texturePlane.setTextureType(GlResources.TextureKind.TEXTURE_TYPE_ALL);
        }
        super.draw(left);
    }

    private boolean isFlipped() {
        return rootView != null && rootView.isStereoFlipped();
    }
}
