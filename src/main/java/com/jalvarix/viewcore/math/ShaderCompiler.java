/*
 * Holds OpenGL ES 2.0 GLSL sources as string constants in vertex and fragment pairs, and
 * compileShader turns one source into a shader object. Each vertex shader transforms its position
 * attribute by uMVPMatrix. The vertex shaders also forward texture coordinates, colors or uniforms
 * to the fragment stage through varyings. Callers must bind attributes and uniforms by the exact
 * names in each source, and the position attribute name differs between pairs.
 */
package com.jalvarix.viewcore.math;

import android.opengl.GLES20;

public class ShaderCompiler {

	/**
	 * Each statement ends in a semicolon, so the joined string needs no line breaks; uAlpha and
	 * uMask are copied into varyings because the fragment stage reads them from there.
	 */
	public static final String TEXTURE_VERTEX_SHADER =
		"uniform mat4 uMVPMatrix;" +
		"uniform float uAlpha;" +
		"uniform float uMask;" +
		"attribute vec3 vPosition;" +
		"attribute vec2 inputTextureCoordinate;" +
		"varying vec2 textureCoordinate;" +
		"varying float vAlpha;" +											
		"varying float vMask;" +											
		"void main()" +
		"{" +
		"gl_Position = uMVPMatrix * vec4(vPosition, 1);" +
		"textureCoordinate = inputTextureCoordinate;" +
		"vAlpha = uAlpha;" +
		"vMask = uMask;" +
		"}";	

	/**
	 * The mask scales only the color channels and alpha only the alpha channel, so a mask of 0.5
	 * halves brightness while opacity follows uAlpha.
	 */
	public static final String TEXTURE_FRAGMENT_SHADER =
		"precision mediump float;" +
		"varying vec2 textureCoordinate;\n" +
		"uniform sampler2D s_texture;\n" +
		"varying float vAlpha;" +											
		"varying float vMask;" +											
		"void main() {" + 
			"vec4 color = texture2D( s_texture, textureCoordinate );\n" + 
			"gl_FragColor = vec4(color.r * vMask, color.g * vMask, color.b * vMask, color.a * vAlpha);\n" +
		"}"; 

	/**
	 * This pair matches the plain texture pair except that the position attribute is named
	 * aPosition instead of vPosition.
	 */
	public static final String MASKED_TEXTURE_VERTEX_SHADER =
		"uniform mat4 uMVPMatrix;" +
		"uniform float uAlpha;" +
		"uniform float uMask;" +
		"attribute vec3 aPosition;" +
		"attribute vec2 inputTextureCoordinate;" +
		"varying vec2 textureCoordinate;" +
		"varying float vAlpha;" +											
		"varying float vMask;" +											
		"void main()" +
		"{" +
		"gl_Position = uMVPMatrix * vec4(aPosition, 1);" +
		"textureCoordinate = inputTextureCoordinate;" +
		"vAlpha = uAlpha;" +
		"vMask = uMask;" +
		"}";	

	public static final String MASKED_TEXTURE_FRAGMENT_SHADER =
		"precision mediump float;" +
		"varying vec2 textureCoordinate;\n" +
		"uniform sampler2D s_texture;\n" +
		"varying float vAlpha;" +											
		"varying float vMask;" +											
		"void main() {" + 
			"vec4 color = texture2D( s_texture, textureCoordinate );\n" + 
			"gl_FragColor = vec4(color.r * vMask, color.g * vMask, color.b * vMask, color.a * vAlpha);\n" +
		"}"; 

	public static final String COLOR_VERTEX_SHADER =
		"uniform mat4 uMVPMatrix;" +
		"uniform vec4 uColor;" +
		"attribute vec3 aPosition;" +
		"varying vec4 vColor;" +
		"void main()" +
		"{" +
		"gl_Position = uMVPMatrix * vec4(aPosition, 1);" +
		"vColor = uColor;" +
		"}";	

	public static final String COLOR_FRAGMENT_SHADER =
		"precision mediump float;" +
		"varying vec4 vColor;" +
		"void main()" +
		"{" +
		"gl_FragColor = vColor;\n" +
		"}"; 

	/**
	 * Size and color come in per vertex as attributes, so each point can differ; gl_PointSize sets
	 * the point's rasterized size in pixels.
	 */
	public static final String POINT_VERTEX_SHADER =
		"uniform mat4 uMVPMatrix;" +
		"attribute vec3 aPosition;" +
		"attribute float aSize;" +
		"attribute vec4 aColor;" +
		"varying vec4 vColor;" +
		"void main()" +
		"{" +
		"gl_PointSize = aSize;" +
    	"gl_Position = uMVPMatrix * vec4(aPosition, 1);" +
    	"vColor = aColor;" +
		"}";

	public static final String POINT_FRAGMENT_SHADER =
		"precision mediump float;" +
		"varying vec4 vColor;" +
		"void main() {" +
		"gl_FragColor = vColor;\n" +
		"}";

	public static final String TEXTURE_ONLY_VERTEX_SHADER =
		"uniform mat4 uMVPMatrix;" +
		"attribute vec3 vPosition;" +
		"attribute vec2 inputTextureCoordinate;" +
		"varying vec2 textureCoordinate;" +
		"void main()" +
		"{" +
		"gl_Position = uMVPMatrix * vec4(vPosition, 1);" +
		"textureCoordinate = inputTextureCoordinate;" +
		"}";	

	// fragment shader sampling an external OES texture
	public static final String EXTERNAL_TEXTURE_FRAGMENT_SHADER =
		"#extension GL_OES_EGL_image_external : require\n" +
		"precision mediump float;" +
		"varying vec2 textureCoordinate;\n" +
		"uniform samplerExternalOES s_texture;\n" +
		"void main() {" + 
			"  gl_FragColor = texture2D( s_texture, textureCoordinate );\n" + 
		"}"; 

	public static final String EXTERNAL_TEXTURE_VERTEX_SHADER =
		"uniform mat4 uMVPMatrix;" +
		"attribute vec3 aPosition;" +
		"attribute vec2 inputTextureCoordinate;" +
		"varying vec2 textureCoordinate;" +
		"void main()" +
		"{" +
		"gl_Position = uMVPMatrix * vec4(aPosition, 1);" +
		"textureCoordinate = inputTextureCoordinate;" +
		"}";	

	/**
	 * Only the extension directive is followed by a newline, because a preprocessor directive must
	 * stand on its own line; samplerExternalOES reads textures bound to GL_TEXTURE_EXTERNAL_OES,
	 * such as camera or video frames.
	 */
	public static final String EXTERNAL_MASKED_TEXTURE_FRAGMENT_SHADER =
		"#extension GL_OES_EGL_image_external : require\n" +
		"precision mediump float;" +
		"varying vec2 textureCoordinate;\n" +
		"uniform samplerExternalOES s_texture;\n" +
		"varying float vAlpha;" +											
		"varying float vMask;" +											
		"void main() {" + 
			"  gl_FragColor = texture2D( s_texture, textureCoordinate );\n" + 
		"}"; 

	public static int compileShader(int shaderType, String code) {
        // Must run on a thread with a current GL context; the handle is returned as is, and
        // whether compilation succeeded is reported separately by glGetShaderiv with
        // GL_COMPILE_STATUS.
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        
        return shader;
    }
}
