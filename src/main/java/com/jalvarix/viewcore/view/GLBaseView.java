/*
 * Draws a textured mesh that samples an external OES texture, one eye at a time. The constructor
 * loads the model and unrolls its indexed faces into flat vertex and texture-coordinate arrays.
 * prepare must run where GL is current: it uploads both arrays into GPU buffers and builds the
 * shader program. draw renders only after prepare has run and setTextureId has supplied a
 * non-negative id. release hands texture deletion to the root view's event queue.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalvarix.viewcore.model.IdCounter;
import com.jalvarix.viewcore.model.Mesh;
import com.jalvarix.viewcore.model.TexCoord;
import com.jalvarix.viewcore.model.Vector3;
import com.jalvarix.viewcore.math.GLUtils;
import com.jalvarix.viewcore.math.MatrixStack;
import com.jalvarix.viewcore.math.MeshLoader;
import com.jalvarix.viewcore.math.ShaderCompiler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLBaseView extends BaseView {

    private int programId = -1;
    private int mvpMatrixHandle;
    private FloatBuffer vertexBuffer;       //顶点坐标数据缓冲
    private FloatBuffer textureBuffer;

    private int vertexDataSize = 0;
    private int texCoordDataSize = 0;
    /**
     * Buffer names come from the shared static counter, so each instance takes two consecutive
     * ids. They are bound directly by the upload methods and the bind methods used in draw.
     */
    private int vertexBufferId = IdCounter.nextId++;
    private int texCoordBufferId = IdCounter.nextId++;

    /**
     * Set by prepare; draw renders nothing until then.
     */
    protected boolean ready = false;
    protected boolean initialized = false;
    private int reserved;
    private GLRootView rootView;
    private Bitmap bitmap;
    private int positionHandle;
    private int texCoordHandle;
    private boolean loaded = false;
    private float[] vertices;
    private float[] texCoords;
    /**
     * -1 means no texture, so draw skips the view. The task queued by release sets it back to -1
     * after deleting.
     */
    protected int textureId = -1;
    private int alphaHandle;
    private int maskHandle;
    /**
     * Mesh scale that draw applies between push and pop. The base scaleX and scaleY are different
     * values: draw sends those to the shader as uniforms.
     */
    private float scaleX2 = 1;
    private float scaleY2 = 1;
    private float scaleZ = 1;

    public GLBaseView(Context context) {
        super(context);
        // Every instance loads this model on construction. loadModel can be called again to
        // replace the arrays, but new data reaches the GPU only on the next prepare.
        loadModel("qiu.obj");
    }

    public void setRootView(GLRootView rootView) {
        this.rootView = rootView;
    }

    public void loadModel(String modelName){
        Mesh mesh = MeshLoader.load(getContext().getResources(), modelName);        //加载模型三角面集合
        int vLength = mesh.getVertexIndices().length;                    //顶点索引的数量
        // Unrolls the index list into three floats per index, so shared vertices are duplicated.
        // For example, 36 indices give 108 floats, and draw later issues 36 vertices, which is 12
        // triangles.
        vertices = new float[vLength * 3];
        for (int i = 0; i < vLength; i++) {
            // Find the vertex for the index stored at position i.
            Vector3 position = mesh.getVertices()[mesh.getVertexIndices()[i]];
            vertices[3 * i] = position.getX();
            vertices[3 * i + 1] = position.getY();
            vertices[3 * i + 2] = position.getZ();
        }
        vLength = mesh.getTexCoordIndices().length;
        // Two floats per index, read in step with the vertex buffer, so both index lists must list
        // the same corners in the same order.
        texCoords = new float[vLength * 2];
        for (int i = 0; i < vLength; i++) {
            TexCoord texCoord = mesh.getTexCoords()[mesh.getTexCoordIndices()[i]];
            texCoords[i * 2] = texCoord.getU();
            texCoords[i * 2 + 1] = texCoord.getV();
        }
        loaded = true;
    }

    public void setScale(float s) {
        setScale(s, s, s);
    }

    public void setScale(float sx, float sy, float sz) {
        scaleX2 = sx;
        scaleY2 = sy;
        scaleZ = sz;
    }

    /**
     * Multiplies into the stack's translation matrix and persists across frames, so successive
     * translate and rotate calls compose in call order.
     */
    public void translate(float x, float y, float z) {
        Matrix.translateM(getMatrixStack().getTranslationMatrix(), 0, x, y, z);
    }

    public void rotate(float a, float x, float y, float z) {
        Matrix.rotateM(getMatrixStack().getTranslationMatrix(), 0, a, x, y, z);
    }

    @Override
    public void prepare() {
        ready = true;
        setup();
    }

    @Override
    public void draw(boolean leftEye) {
        if (isVisible()) {
            // If any of these fails, the view silently draws nothing this frame.
            if (ready && vertices != null && textureId >= 0) {
                // Depth testing is switched off and left off after the draw. Alpha blending is
                // enabled only for the duration of this draw.
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                MatrixStack ms = getMatrixStack();
                // Applied before composing, so the MVP matrix sent below includes the eye shift.
                applyEyeOffset(ms.getViewMatrix(), leftEye);
                // The scale goes onto the translation matrix only between this push and the pop at
                // the end of the block.
                ms.push();
                Matrix.scaleM(ms.getTranslationMatrix(), 0, scaleX2, scaleY2, scaleZ);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                GLES20.glEnable(GLES20.GL_BLEND);
                //选择要使用的着色程序
                GLES20.glUseProgram(programId);
                //激活纹理单元
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                //绑定纹理
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                //传入总变换矩阵
                GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, getMatrixStack().compose(), 0);
                GLES20.glUniform1f(alphaHandle, getScaleX());
                GLES20.glUniform1f(maskHandle, getScaleY());
                bindVertexAttributes();
                bindTextureAttributes();
                //绘制
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.length / 3);
                //禁止操作顶点数组
                GLES20.glDisableVertexAttribArray(0);
                //禁止操作纹理数组
                GLES20.glDisableVertexAttribArray(1);
                GLES20.glDisable(GLES20.GL_BLEND);
                ms.pop();
            }
        }
    }

    /**
     * Buffers are uploaded before the program is linked. Every step issues GL calls, so prepare
     * must run on the thread that owns the GL context.
     */
    private void setup() {
        uploadVertices();
        uploadTexCoords();
        createProgram();
    }


    private void createProgram() {
        // The vertex shader multiplies aPosition by uMVPMatrix and passes the texture coordinate
        // through. The fragment shader samples a samplerExternalOES, which needs the
        // GL_OES_EGL_image_external extension and a texture bound to GL_TEXTURE_EXTERNAL_OES, as
        // draw does.
        String VERTEX_SHADER = "uniform mat4 uMVPMatrix;"
                + "attribute vec3 aPosition;" + "attribute vec2 inputTextureCoordinate;"
                + "varying vec2 textureCoordinate;"

                + "void main(){gl_Position = uMVPMatrix * vec4(aPosition, 1);"
                + "textureCoordinate = inputTextureCoordinate;"
                + "}";

        String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n" + "precision mediump float;"
                        + "varying vec2 textureCoordinate;\n"
                        + "uniform samplerExternalOES s_texture;\n" + "varying float vAlpha;"
                        + "varying float vMask;" + "void main() {  "
                        + "gl_FragColor = texture2D( s_texture, textureCoordinate );\n"
                        + "}";
        //创建渲染程序
        int vertexShader = ShaderCompiler.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = ShaderCompiler.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        programId = GLES20.glCreateProgram();
        //添加到程序中
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        //链接程序
        GLES20.glLinkProgram(programId);
        // Lookups use the names in the shader strings above, so a rename must be made in both
        // places.
        mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        alphaHandle = GLES20.glGetUniformLocation(programId, "uAlpha");
        maskHandle = GLES20.glGetUniformLocation(programId, "uMask");
        //获得顶点纹理坐标的句柄
        texCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        //获得顶点坐标的句柄
        positionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
    }

    //激活顶点
    private void bindVertexAttributes() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // Stride and offset 0 read tightly packed xyz floats from the currently bound buffer.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(0);
    }

    //激活纹理,顺序必须和顶点顺序一致
    private void bindTextureAttributes() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(1);
    }

    protected void uploadVertices() {
        if (vertices != null) {
            //申请内存空间
            vertexDataSize = vertices.length * 4;
            ByteBuffer vbb = ByteBuffer.allocateDirect(vertexDataSize);
            vbb.order(ByteOrder.nativeOrder());
            vertexBuffer = vbb.asFloatBuffer();
            //把坐标都拷贝到FloatBuffer
            vertexBuffer.put(vertices);
            vertexBuffer.position(0);
            // upload vertices to GPU
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexDataSize, vertexBuffer,
                    GLES20.GL_STATIC_DRAW);
        }
    }

    private void uploadTexCoords() {
        // Sized the same way as vertices: 36 indices give 72 floats, which is 288 bytes.
        if(texCoords != null) {
            //申请内存空间
            texCoordDataSize = texCoords.length * 4;
            ByteBuffer vbb = ByteBuffer.allocateDirect(texCoordDataSize);
            vbb.order(ByteOrder.nativeOrder());
            textureBuffer = vbb.asFloatBuffer();
            //把坐标都拷贝到FloatBuffer
            textureBuffer.put(texCoords);
            textureBuffer.position(0);
            // upload texcoords to GPU
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoordDataSize, textureBuffer,
                    GLES20.GL_STATIC_DRAW);
        }
    }

    public void onShow() {
    }

    public void onFrame(boolean openGLInitFinished) {
    }

    public void createTexture() {
    }

    /**
     * Only the texture is released here; the GPU buffers and the program are left as they are.
     */
    public void onDestroy() {
        release();
    }

    protected Context getHostContext() {
        return getContext();
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void release() {
        // GL deletion has to run where the context is current, so it is posted to the root view's
        // queue. Without a root view nothing is deleted and textureId keeps its value.
        if (textureId > -1 && rootView != null) {
            rootView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // textureId is read when the task runs, so the id current at that moment is
                    // the one deleted. Resetting it to -1 afterwards makes draw skip this view.
                    GLUtils.deleteTexture(textureId);
                    textureId = -1;
                }
            });
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

}
