/*
 * Holds the parts of a transform as separate 4x4 column-major arrays, which compose multiplies
 * together. The getters return the live arrays, so callers fill and edit them in place with
 * android.opengl.Matrix. push and pop save and restore only the translation, in a ten-slot stack
 * shared by every instance.
 */
package com.jalvarix.viewcore.math;

import android.opengl.Matrix;

public class MatrixStack {
	static float[][] stack = new float[10][16];
	static int stackDepth = -1;

	private float[] projectionMatrix;
	private float[] viewMatrix;
	private float[] translationMatrix;
	private float[] rotationMatrix;
	private float[] scaleMatrix;
	private float[] pivotMatrix;

	public MatrixStack() {
		projectionMatrix = new float[16];
		viewMatrix = new float[16];
		
		initMatrices();
	}

	public static float[] createIdentity() {
		float[] result = new float[16];
		// A rotation of 0 degrees yields the identity matrix.
		Matrix.setRotateM(result, 0, 0, 1, 0, 0);
		
		return result;
	}

	private void initMatrices() {
		translationMatrix = createIdentity();
		rotationMatrix = createIdentity();
		scaleMatrix = createIdentity();
		pivotMatrix = createIdentity();
	}

	public void push() {
		stackDepth++;
		for (int i = 0; i < 16; i++) {
			stack[stackDepth][i] = translationMatrix[i];
		}
	}

	public void pop() {
		for (int i = 0; i < 16; i++) {
			translationMatrix[i] = stack[stackDepth][i];
		}
		stackDepth--;
	}
	
	public float[] compose() {
		float[] temp = new float[16];
		float[] temp2 = new float[16];

		// The result is projection * view * translation * rotation * scale * pivot, so a vertex is
		// moved by pivot first and by projection last; each call returns a new array.
		Matrix.multiplyMM(temp, 0, scaleMatrix, 0, pivotMatrix, 0);
        Matrix.multiplyMM(temp2, 0, rotationMatrix, 0, temp, 0);
        Matrix.multiplyMM(temp, 0, translationMatrix, 0, temp2, 0);
        Matrix.multiplyMM(temp2, 0, viewMatrix, 0, temp, 0);
        Matrix.multiplyMM(temp, 0, projectionMatrix, 0, temp2, 0);
        
        return temp;
	}
	
	public void setViewMatrix(float[] value) {
		System.arraycopy(value, 0, viewMatrix, 0, 16);
	}
	
	public float[] getViewMatrix() {
		return viewMatrix;
	}
	
	public float[] getProjectionMatrix() {
		return projectionMatrix;
	}
	
	public float[] getTranslationMatrix() {
		return translationMatrix;
	}
	
	public float[] getRotationMatrix() {
		return rotationMatrix;
	}
	
	public float[] getScaleMatrix() {
		return scaleMatrix;
	}

	public float[] getPivotMatrix() {
		return pivotMatrix;
	}
}
