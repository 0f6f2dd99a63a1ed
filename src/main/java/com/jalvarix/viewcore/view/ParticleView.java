/*
 * Renders a list of particles as GL point sprites, each with its own position, size and RGBA
 * colour. Adding or removing particles marks the data dirty, and the next draw rebuilds all three
 * vertex buffers, compiling the shader program on first use. Between changes, each draw only
 * re-uploads the colours with an alpha boost that swings up and down, giving a pulsing glow.
 * onSurfaceCreated drops the program and uploads again, since a new surface can come with a new GL
 * context.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;
import android.opengl.GLES20;

import com.jalvarix.viewcore.math.MatrixStack;
import com.jalvarix.viewcore.math.ShaderCompiler;
import com.jalvarix.viewcore.model.Color2;
import com.jalvarix.viewcore.model.IdCounter;
import com.jalvarix.viewcore.model.Particle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * 粒子视图
 */
public class ParticleView extends BaseView {
    /**
     * Null and empty both mean nothing is drawn; draw returns before touching GL.
     */
    private ArrayList<Particle> particles;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer colorBuffer;
    private FloatBuffer sizeBuffer;
    private int program = -1;
    private int mvpUniform;
    private int positionAttrib;
    private int sizeAttrib;
    private int colorAttrib;
    IntBuffer indexBuffer = null;
    /**
     * Buffer names are taken from the shared IdCounter when the view is created and are reused for
     * every upload.
     */
    private int positionVbo = IdCounter.nextId++;
    private int sizeVbo = IdCounter.nextId++;
    private int colorVbo = IdCounter.nextId++;
    /**
     * Set by every list change so that the next draw re-uploads positions, sizes and colours
     * together; glDrawArrays uses the list size as the point count, so the buffers must match it.
     */
    private boolean dirty = false;
    /**
     * pulseStep is +1 or -1 and sets the direction in which pulseAlpha moves; pulseAlpha swings
     * between about 0.2 and 0.8.
     */
    private float pulseStep = 1;
    private float pulseAlpha = 0.2f;

    public ParticleView(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void createTexture() {
    }

    @Override
    public void onSizeChanged(int w, int h) {
    }

    @Override
    public void onSurfaceCreated() {
        // Marks the program as missing so that uploadBuffers compiles a new one for the new
        // context.
        program = -1;
        if (particles != null) {
            uploadBuffers();
            dirty = false;
        }
    }

    public void addParticles(ArrayList<Particle> list) {
        // When no list is held, the given list itself is stored rather than copied, so later
        // additions also go into the caller's list.
        if (particles == null)
            particles = list;
        else
            particles.addAll(list);
        dirty = true;
    }

    /**
     * Drops the list without setting dirty; draw returns early on null, so nothing stale is drawn.
     */
    public void clearParticles() {
        if (particles != null) {
            particles.clear();
            particles = null;
        }
    }

    public void addParticle(Particle p) {
        if (particles == null)
            particles = new ArrayList<Particle>();
        particles.add(p);
        dirty = true;
    }

    public void removeParticle(Particle p) {
        if (particles != null)
            particles.remove(p);
        dirty = true;
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void draw(boolean left) {
        if (particles == null || particles.size() == 0)
            return;
        // Each frame does either a full upload after a change or only the pulsing colour update,
        // never both.
        if (dirty) {
            uploadBuffers();
            dirty = false;
        } else {
            updatePulse();
        }
        MatrixStack stack = getMatrixStack();
        // The matrix stack is pushed so that applyMatrix's transform stays local to this draw; it
        // is popped at the end.
        stack.push();
        applyMatrix(stack.getCurrentMatrix(), left);
        // Blending is switched on only for the points and switched off again afterwards.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_SRC_COLOR);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, getMatrixStack().getMvpMatrix(), 0);
        bindPositionData();
        bindSizeData();
        bindColorData();
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, particles.size());
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(1);
        GLES20.glDisableVertexAttribArray(2);
        GLES20.glDisable(GLES20.GL_BLEND);
        stack.pop();
    }

    private void createProgram() {
        // The vertex shader sets gl_PointSize from the per-particle size and passes the colour
        // through; the fragment shader outputs that colour unchanged.
        final String vertexShader =
                "uniform mat4 uMVPMatrix;"
                        + "attribute vec3 aPosition;"
                        + "attribute float aSize;"
                        + "attribute vec4 aColor;"
                        + "varying vec4 vColor;"
                        + "void main(){"
                        + "gl_PointSize = aSize;"
                        + "gl_Position = uMVPMatrix * vec4(aPosition, 1);"
                        + "vColor = aColor;"
                        + "}";

        final String fragmentShader =
                "precision mediump float;"
                        + "varying vec4 vColor;"
                        + "void main() {"
                        + "gl_FragColor = vColor;\n"
                        + "}";
        int vh = ShaderCompiler.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fh = ShaderCompiler.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vh);
        GLES20.glAttachShader(program, fh);
        GLES20.glLinkProgram(program);
        mvpUniform = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        positionAttrib = GLES20.glGetAttribLocation(program, "aPosition");
        sizeAttrib = GLES20.glGetAttribLocation(program, "aSize");
        colorAttrib = GLES20.glGetAttribLocation(program, "aColor");
    }

    private void bindPositionData() {
        final int stride = 0;
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionVbo);
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false,
                stride, 0);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void bindSizeData() {
        final int stride = 0;
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, sizeVbo);
        GLES20.glVertexAttribPointer(sizeAttrib, 1, GLES20.GL_FLOAT, false,
                stride, 0);
        GLES20.glEnableVertexAttribArray(1);
    }

    private void bindColorData() {
        final int stride = 0;
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorVbo);
        GLES20.glVertexAttribPointer(colorAttrib, 4, GLES20.GL_FLOAT, false,
                stride, 0);
        GLES20.glEnableVertexAttribArray(2);
    }

    private void uploadBuffers() {
        int count = particles.size();
        // These arrays hold floats: three per position, one per size and four per colour. The byte
        // sizes below are 4 times the float count.
        float[] coordBytes = new float[count * 3];
        float[] sizeBytes = new float[count];
        float[] colorBytes = new float[count * 4];
        for (int i = 0; i < count; i++) {
            Particle p = particles.get(i);
            coordBytes[i * 3] = p.getX();
            coordBytes[i * 3 + 1] = p.getY();
            coordBytes[i * 3 + 2] = p.getZ();
            sizeBytes[i] = p.getSize();
            Color2 c = p.getColor();
            colorBytes[i * 4] = c.getRed();
            colorBytes[i * 4 + 1] = c.getGreen();
            colorBytes[i * 4 + 2] = c.getBlue();
            colorBytes[i * 4 + 3] = c.getAlpha();
        }
        int size = 4 * coordBytes.length;
        // GL reads vertex data from direct buffers in native byte order; position(0) rewinds after
        // put so that the upload starts at the first value.
        ByteBuffer bb = ByteBuffer.allocateDirect(size);
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb.asFloatBuffer();
        texCoordBuffer.put(coordBytes);
        texCoordBuffer.position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionVbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, texCoordBuffer,
                GLES20.GL_STATIC_DRAW);
        size = 4 * sizeBytes.length;
        bb = ByteBuffer.allocateDirect(size);
        bb.order(ByteOrder.nativeOrder());
        sizeBuffer = bb.asFloatBuffer();
        sizeBuffer.put(sizeBytes);
        sizeBuffer.position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, sizeVbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, sizeBuffer,
                GLES20.GL_STATIC_DRAW);
        size = 4 * colorBytes.length;
        bb = ByteBuffer.allocateDirect(size);
        bb.order(ByteOrder.nativeOrder());
        colorBuffer = bb.asFloatBuffer();
        colorBuffer.put(colorBytes);
        colorBuffer.position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorVbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, colorBuffer,
                GLES20.GL_STATIC_DRAW);
        // The program is built lazily here, after the first upload, and is rebuilt only after
        // onSurfaceCreated resets it.
        if (program == -1)
            createProgram();
    }

    private void updatePulse() {
        // Moves by 0.004 per frame and flips direction on reaching 0.8 or 0.2, so one swing from
        // 0.2 to 0.8 takes about 150 frames.
        pulseAlpha += 0.004f * pulseStep;
        if (pulseAlpha >= 0.8f || pulseAlpha <= 0.2f)
            pulseStep *= -1;
        int count = particles.size();
        float[] colorBytes = new float[count * 4];
        for (int i = 0; i < count; i++) {
            Particle p = particles.get(i);
            Color2 c = p.getColor();
            colorBytes[i * 4] = c.getRed();
            colorBytes[i * 4 + 1] = c.getGreen();
            colorBytes[i * 4 + 2] = c.getBlue();
            float alpha = c.getAlpha();
            // Only particles whose base alpha is below 0.8 pulse. The boost is added to the
            // particle's own alpha on every call, so it never accumulates. A value above 1 is
            // reflected back, e.g. 0.6 + 0.7 = 1.3 becomes 0.7.
            if (alpha < 0.8) {
                alpha += pulseAlpha;
                if (alpha > 1)
                    alpha = 1 - (alpha - 1);
            }
            colorBytes[i * 4 + 3] = alpha;
        }
        int size = 4 * colorBytes.length;
        ByteBuffer bb = ByteBuffer.allocateDirect(size);
        bb.order(ByteOrder.nativeOrder());
        colorBuffer = bb.asFloatBuffer();
        colorBuffer.put(colorBytes);
        colorBuffer.position(0);
        // The whole colour buffer is replaced through glBufferData on every pulsing frame.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorVbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, colorBuffer,
                GLES20.GL_STATIC_DRAW);
    }
}
