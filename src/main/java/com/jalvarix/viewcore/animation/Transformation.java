package com.jalvarix.viewcore.animation;

/**
 * 几何变化类，存放当前动画的转换矩阵与透明度值。
 * Transformation is the internal representation of the transformation
 * applied by an animation. 
 */
public class Transformation {

    /**
     * Indicates a transformation that has no effect.
     */
    public static final int TYPE_IDENTITY = 0x0;

    /**
     * 本次变更包含的透明度变化
     */
    public static final int TYPE_ALPHA = 0x1;

    /**
     * 本次变更包含的矩阵变化
     */
    public static final int TYPE_MATRIX = 0x2;

    /**
     * The transformation describes both an alpha and a matrix change.
     */
    public static final int TYPE_BOTH = TYPE_ALPHA | TYPE_MATRIX;

    /**
     * Sixteen floats for a 4x4 matrix; it stays null until reset or setMatrix sets it.
     */
    protected float[] matrix;
    protected float alpha = 1.0f;
    protected int type;

    /**
     * For the animations, these carry per-frame deltas or totals, not an absolute transform; see
     * each subclass.
     */
    protected float scaleX;

    protected float scaleY;
    protected float scaleZ;
    protected float rotation;

    /**
     * Creates a new transformation with alpha = 1 and no matrix.
     */
    public Transformation() {
    }

    /**
     * Creates a new transformation with the specified
     * transformation matrix and alpha = 1.
     *
     * @param matrix The 4x4 transformation matrix.
     */
    public Transformation(float[] matrix) {
      // The given array is stored as is, not copied.
      this.matrix = matrix;
      this.alpha = 1.0f;
      this.type = TYPE_BOTH;
    }

    /**
     * Resets the matrix values, the alpha and the type.
     */
    public void reset() {
      // Creates a zeroed array on first use, and on later calls clears every entry to 0, so the
      // two paths leave the same contents.
      if (matrix == null)
        matrix = new float[16];
      else {
        for (int i = 0; i < 16; i++) {
          matrix[i] = 0.0f;
        }
      }
      this.alpha = 1.0f;
      // After a reset the type always claims both alpha and matrix changes.
      this.type = TYPE_BOTH;
    }

    /**
     * @return The 4x4 transformation matrix.
     */
    public float[] getMatrix() {
      return matrix;
    }

    /**
     * Copies the values of the argument into the transformation's matrix.
     *
     * @param m The matrix values to copy.
     */
    public void setMatrixValues(float[] m) {
      // Needs a matrix of at least 16 entries already set, and m must hold at least 16 values.
      for (int i = 0; i < 16; i++)
        matrix[i] = m[i];
    }

    /**
     * Sets the transformation's matrix to the matrix specified by the
     * argument.
     *
     * @param m The matrix to assign to the transformation.
     */
    public void setMatrix(float[] m) {
      // Keeps the caller's array itself; later changes to m show through here.
      this.matrix = m;
    }

    /**
     * @return The alpha value.
     */
    public float getAlpha() {
      return alpha;
    }

    /**
     * @param alpha The alpha value.
     */
    public void setAlpha(float alpha) {
      this.alpha = alpha;
    }

    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }

    public float getScaleX() {
      return this.scaleX;
    }

    public void setScale(float scaleX, float scaleY, float scaleZ) {
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.scaleZ = scaleZ;
    }

    public float getScaleY() {
      return this.scaleY;
    }

    public float getScaleZ() {
      return this.scaleZ;
    }

    public float getRotation() {
      return rotation;
    }

    public void setRotation(float rotation) {
      this.rotation = rotation;
    }

    public void setScaleZ(float scaleZ) {
      this.scaleZ = scaleZ;
    }

}
