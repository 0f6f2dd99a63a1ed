/*
 * Decides which GLViewItem holds focus in two ways. In the gaze path, updateFocus projects the
 * view direction of the shared MVP matrix onto the screen and hit-tests the listed items. In the
 * directional path, navigate picks the nearest item on one side of the current one. The static
 * mvpMatrix is written by updateFocus(matrix, views) and read by the one-argument updateFocus and
 * extractEulerAngles. The static ScaleListener receives the depth of whatever the gaze hits, or
 * the default depth when nothing is hit.
 */
package com.jalvarix.viewcore.math;

import android.annotation.SuppressLint;
import android.opengl.Matrix;

import com.jalvarix.viewcore.model.Projection;
import com.jalvarix.viewcore.view.BaseView;
import com.jalvarix.viewcore.view.ContainerView;
import com.jalvarix.viewcore.view.GLViewItem;

import java.util.ArrayList;

public class AppState {

	/**
	 * Codes 0 to 3 match the case labels in navigate and are passed on to onFocusChange; the gaze
	 * path passes STATE_ACTIVE instead.
	 */
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;
	public static final int DIRECTION_UP = 2;
	public static final int DIRECTION_DOWN = 3;
	public static final int STATE_ACTIVE = 4;

	public static float[] mvpMatrix;
	public static boolean enabled = true;
	private static ScaleListener scaleListener;

	private GLViewItem focusedItem;
	private int frameCounter = 0;

	public interface ScaleListener {
		void onScaleChanged(float newScale);
	}

	public AppState() {
	}

	public static void enable() {
		enabled = true;
	}

	public static void disable() {
		enabled = false;
	}

	public GLViewItem getFocusedItem() {
		return focusedItem;
	}

	public void setFocusedItem(GLViewItem focusedItem) {
		this.focusedItem = focusedItem;
	}

	/**
	 * Scales a coordinate about the fixed center 960 / 2 = 480: x = 580 with scale 2 gives (580 -
	 * 480) * 2 + 480 = 680, while scale 1 leaves x as it is before the cast truncates it.
	 */
	private int toScreen(float x, float scale) {
		float center = 960 / 2;
		return (int) (((float) x - center) * scale + center);
	}

	/**
	 * Reads the shared mvpMatrix, so updateFocus(matrix, views) must have stored one first.
	 */
	public static void extractEulerAngles(float[] target, int offset) {
		extractEulerAngles(mvpMatrix, target, offset);
	}

	@SuppressLint("FloatMath")
    public static void extractEulerAngles(float[] mat, float[] target, int offset) {
		if (offset + 3 > target.length)
			throw new IllegalArgumentException("Not enough space to write the result");

		float thetaX = (float) Math.asin(mat[6]);
		float thetaY, thetaZ;
		// The square root is the cosine of thetaX; below 0.01 the angle is within about 0.6
		// degrees of plus or minus 90, so thetaY is pinned to 0 and the rest of the rotation is
		// read as thetaZ from mat[0] and mat[1].
		if (Math.sqrt(1 - mat[6] * mat[6]) >= 0.01f) {
			thetaY = (float) Math.atan2(-mat[2], mat[10]);
			thetaZ = (float) Math.atan2(-mat[4], mat[5]);
		} else {
			thetaY = 0;
			thetaZ = (float) Math.atan2(mat[1], mat[0]);
		}

		// Negated and reordered: index 0 gets the Y angle and index 1 the X angle, which
		// projectToScreen uses as horizontal and vertical offsets.
		target[offset + 0] = -thetaY;
		target[offset + 1] = -thetaX;
		target[offset + 2] = -thetaZ;
	}

	private float[] projectToScreen(float extraAngle) {
		float[] screen = new float[2];

		float[] m = new float[16];
		// Works on a copy so the per-item rotation leaves mvpMatrix unchanged for the other items
		// in the same pass.
		System.arraycopy(mvpMatrix, 0, m, 0, 16);
		if (extraAngle != 0) Matrix.rotateM(m, 0, extraAngle, 0, 1, 0);

		float[] angles = new float[3];
		extractEulerAngles(m, angles, 0);

		float fieldW = (float) Projection.getFieldWidth();
		float fieldH = (float) Projection.getFieldHeight();
		float screenW = (float) Projection.getScreenWidth();
		float screenH = (float) Projection.getScreenHeight();

		float renderDistance = Projection.getDefaultDepth() * GLViewItem.getDepthScale();
		// Distance times tan(angle) is the offset in field units, and dividing by the field size
		// then multiplying by the screen size turns it into pixels, so an angle of 0 lands on
		// screenW / 2.
		screen[0] = screenW / 2.0f - (float) (renderDistance * Math.tan(angles[0])) / fieldW * screenW;
		screen[1] = screenH / 2.0f - (float) (renderDistance * Math.tan(angles[1])) / fieldH * screenH;

		return screen;
	}

	public void updateFocus(float[] matrix, ArrayList<BaseView> allViews) {
		// Stored before the enabled check, so the shared matrix stays current even while gaze
		// focus is off.
		AppState.mvpMatrix = matrix;

		if (!enabled) {
			return;
		}

		// only re-evaluate the gaze target every 20 frames
		if (frameCounter < 20) {
			frameCounter++;
			return;
		}
		// Calls that find the counter at 0 through 19 only increment it, so the gaze test runs on
		// every 21st call.
		frameCounter = 0;

		GLViewItem scrollableItem = null;
		boolean scaleSet = false;
		// An item at the default depth gets scale 1; an item at half that depth gets 2, so its
		// bounds grow about the center in toScreen.
		float baseScale = Projection.getDefaultDepth();

		// Walks from the end, so a later view is tested first and wins where views overlap.
		for (int i = allViews.size() - 1; i >= 0; i--) {
			if (allViews.get(i) instanceof GLViewItem) {
				GLViewItem item = (GLViewItem) allViews.get(i);
				if (item.isShown()) {

					// top-level focusable container, used when no item is hit
					if (item.getParent() == null && item instanceof ContainerView
							&& item.isFocusable() && item.isVisible() && item.isEnabled()) {
						// Overwritten on each match, so this ends as the qualifying container with
						// the lowest index among those visited before any return.
						scrollableItem = item;
					}

					float[] screen = projectToScreen(item.getAngleY());
					float x = screen[0];
					float y = screen[1];
					float scale = baseScale / item.getDepth();

					float itemXMin = item.getX() + item.getMarginLeft();
					float itemXMax = itemXMin + item.getWidth();

					float itemYMin = item.getY() + item.getMarginTop();
					float itemYMax = itemYMin + item.getHeight();

					// The bounds are half-open, so a point exactly on the right or bottom edge is
					// a miss.
					if (x >= toScreen(itemXMin, scale) && x < toScreen(itemXMax, scale)
							&& y >= toScreen(itemYMin, scale) && y < toScreen(itemYMax, scale)) {
						// Only the first item hit reports its depth, whether or not it can take
						// focus.
						if (!scaleSet) {
							scaleSet = true;
							if (scaleListener != null)
								scaleListener.onScaleChanged(item.getDepth());
						}
						if (item.isFocusable() && item.isVisible() && item.isEnabled()) {
							if (item != focusedItem) {
								// The old item is not told it lost focus when the newly hit item
								// contains it.
								if (focusedItem != null && !item.contains(focusedItem)) {
									focusedItem.onFocusChange(AppState.STATE_ACTIVE, false);
								}

								item.requestFocus();
							}

							// Also runs when the hit item already had focus; the return skips the
							// fallback and the default-depth report.
							focusedItem = item;
							focusedItem.setFocused(true);

							return;
						}
					}
				}
			}
		}

		// Reached only when no focusable item was hit: focus falls back to the top-level
		// container, or is cleared when there is none.
		if (scrollableItem != null) {
			if (scrollableItem != focusedItem) {
				if (focusedItem != null) focusedItem.onFocusChange(AppState.STATE_ACTIVE, false);
				scrollableItem.onFocusChange(AppState.STATE_ACTIVE, true);
				focusedItem = scrollableItem;
				focusedItem.setFocused(true);
			}
		} else if (focusedItem != null) {
			focusedItem.onFocusChange(AppState.STATE_ACTIVE, false);
			focusedItem = null;
		}

		if (scaleListener != null && !scaleSet)
			scaleListener.onScaleChanged(Projection.getDefaultDepth());
	}

	public void updateFocus(ArrayList<BaseView> allViews) {
		if (enabled)
			updateFocus(mvpMatrix, allViews);
	}

	public boolean navigate(int direction, GLViewItem currentItem, ArrayList<GLViewItem> allViews) {

		// Runs only while enabled is false; otherwise it returns false and leaves focus unchanged.
		if (enabled)
			return false;

		focusedItem = currentItem;

		GLViewItem nextItem = null;

		// -10000 means no candidate has been chosen yet. For LEFT and RIGHT, bestRelevance holds
		// the chosen edge and bestDeviation the vertical sum; UP and DOWN swap these roles.
		float bestRelevance = -10000;
		float bestDeviation = -10000;

		for (int i = 0; i < allViews.size(); i++) {
			GLViewItem item = allViews.get(i);

			if (item.isVisible() && item.isShown() && item.isEnabled()) {
				float itemXMin = item.getX() + item.getMarginLeft();
				float itemXMax = item.getX() + item.getMarginLeft() + item.getWidth();

				float itemYMin = item.getY() + item.getMarginTop();
				float itemYMax = item.getY() + item.getMarginTop() + item.getHeight();

				switch (direction) {
				case 0:
					if (currentItem != null) {
						float currentXMin = currentItem.getX() + currentItem.getMarginLeft();
						float currentYMin = currentItem.getY() + currentItem.getMarginTop();
						float currentYMax = currentItem.getY() + currentItem.getMarginTop() + currentItem.getHeight();
						// The closest item wholly to the left has the largest right edge. Ties go
						// to the nearest vertical center, compared as min + max sums: if the
						// current item spans Y 100..200 (sum 300), Y 90..190 (sum 280, off by 20)
						// beats Y 150..250 (off by 100).
						if (itemXMax <= currentXMin) {
							float currentDeviation = currentYMin + currentYMax;
							float itemDeviation = itemYMin + itemYMax;
							if ((itemXMax > bestRelevance) || (itemXMax == bestRelevance && Math.abs(currentDeviation - itemYMin - itemYMax) < Math.abs(currentDeviation - bestDeviation))) {
								nextItem = item;
								bestDeviation = itemDeviation;
								bestRelevance = itemXMax;
							}
						}
					} else {
						if (itemXMax > bestRelevance) {
							nextItem = item;
							bestRelevance = itemXMax;
						}
					}
					break;
				case 1:
					if (currentItem != null) {
						float currentXMax = currentItem.getX() + currentItem.getMarginLeft() + currentItem.getWidth();
						float currentYMin = currentItem.getY() + currentItem.getMarginTop();
						float currentYMax = currentItem.getY() + currentItem.getMarginTop() + currentItem.getHeight();
						if (itemXMin >= currentXMax) {
							float currentDeviation = currentYMin + currentYMax;
							float itemDeviation = itemYMin + itemYMax;
							// Picks the smallest left edge; the sentinel test admits the first
							// candidate, which could never be below -10000.
							if ((itemXMin < bestRelevance) || bestRelevance == -10000
									|| (itemXMin == bestRelevance && Math.abs(currentDeviation - itemYMin - itemYMax) < Math.abs(currentDeviation - bestDeviation))) {
								nextItem = item;
								bestDeviation = itemDeviation;
								bestRelevance = itemXMin;
							}
						}
					} else {
						if ((itemXMin < bestRelevance) || bestRelevance == -10000) {
							nextItem = item;
							bestRelevance = itemXMin;
						}
					}
					break;
				case 2:
					if (currentItem != null) {
						float currentXMin = currentItem.getX() + currentItem.getMarginLeft();
						float currentXMax = currentItem.getX() + currentItem.getMarginLeft() + currentItem.getWidth();
						float currentYMin = currentItem.getY() + currentItem.getMarginTop();
						// Mirrors LEFT on the Y axis, taking the largest bottom edge above the
						// current top, with ties broken by horizontal center.
						if (itemYMax <= currentYMin) {
							float currentDeviation = currentXMin + currentXMax;
							float itemDeviation = itemXMin + itemXMax;
							if ((itemYMax > bestDeviation) || (itemYMax == bestDeviation &&
									Math.abs(currentDeviation - itemXMin - itemXMax) < Math.abs(currentDeviation - bestRelevance))) {
								bestRelevance = itemDeviation;
								nextItem = item;
								bestDeviation = itemYMax;
							}
						}
					} else {
						if (itemYMax > bestDeviation) {
							nextItem = item;
							bestDeviation = itemYMax;
						}
					}
					break;
				case 3:
					if (currentItem != null) {
						float currentXMin = currentItem.getX() + currentItem.getMarginLeft();
						float currentXMax = currentItem.getX() + currentItem.getMarginLeft() + currentItem.getWidth();
						float currentYMax = currentItem.getY() + currentItem.getMarginTop() + currentItem.getHeight();
						if (itemYMin >= currentYMax) {
							float currentDeviation = currentXMin + currentXMax;
							float itemDeviation = itemXMin + itemXMax;
							if ((itemYMin < bestDeviation) || bestDeviation == -10000
									|| (itemYMin == bestDeviation && Math.abs(currentDeviation - itemXMin - itemXMax) < Math.abs(currentDeviation - bestRelevance))) {
								bestRelevance = itemDeviation;
								nextItem = item;
								bestDeviation = itemYMin;
							}
						}
					} else {
						if ((itemYMin < bestDeviation) || (bestDeviation == -10000)) {
							nextItem = item;
							bestDeviation = itemYMin;
						}
					}
					break;
				}
			}
		}

		// Focus moves only to a different item; the direction code goes to both onFocusChange
		// calls, and true reports the move.
		if (nextItem != null && focusedItem != nextItem) {
			if (focusedItem != null)
				focusedItem.onFocusChange(direction, false);

			nextItem.onFocusChange(direction, true);
			focusedItem = nextItem;
			return true;
		}

		return false;
	}

	public static void setScaleListener(ScaleListener listener) {
		scaleListener = listener;
	}
}
