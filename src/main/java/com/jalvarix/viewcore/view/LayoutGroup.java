/*
 * Places child views inside a container by attaching each one at a computed absolute position,
 * either by a named alignment against the group's padded bounds or relative to neighbouring views
 * in a chain. The placeItem method sends each alignment to its own placement method, and each of
 * these records the alignment on the child, sets its x and y from the group's current position,
 * size and padding, then attaches it. The addChain method keeps each chain's views in rows and
 * positions the first one through layoutChain. The relative flag, set by setRelative, makes chain
 * positions include an offset derived from each view's scale.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;

import com.jalvarix.viewcore.entity.LayoutConstants.Alignment;

import java.util.ArrayList;
import java.util.List;

public class LayoutGroup extends ContainerView {
	
	/**
	 * One list per addChain call, holding its five arguments in parameter order, nulls included,
	 * so index 0 is always the added view.
	 */
	private List<ArrayList<GLViewItem>> rows = new ArrayList<ArrayList<GLViewItem>>();
	private boolean relative = false;

	public LayoutGroup(Context context) {
		super(context);
	}
	
	@Override
	public void layout(float x, float y, float width, float height) {
		// Each child goes through alignWithin before the base layout runs, and a group with no
		// children skips straight to it.
		if (children!=null) {
			for (GLViewItem child:children) {
				alignWithin(child, x, y, width, height);
			}
		}
		super.layout(x, y, width, height);
	}
	
	@Override
	public void draw(float x, float y, float width, float height) {
		// This runs on every draw, before the base class draws.
		layoutWithinParent(x, y, width, height);
		super.draw(x, y, width, height);
	}
	
	/**
	 * place a child within the layout
	 * @param child - the view to add
	 * @param alignment - where to place it
	 */
	public void placeItem(GLViewItem child, Alignment alignment) {
		// Any alignment not matched below, including DEFAULT, falls through to addChild.
		if (alignment == Alignment.TOP) {
			getChildrenOf(child);
		} else if (alignment == Alignment.BOTTOM) {
			placeBottom(child);
		} else if (alignment == Alignment.LEFT) {
			placeLeft(child);
		} else if (alignment == Alignment.RIGHT) {
			placeRight(child);
		} else if (alignment == Alignment.LEFT_TOP) {
			placeLeftTop(child);
		} else if (alignment == Alignment.RIGHT_TOP) {
			placeRightTop(child);
		} else if (alignment == Alignment.LEFT_BOTTOM) {
			placeLeftBottom(child);
		} else if (alignment == Alignment.RIGHT_BOTTOM) {
			placeRightBottom(child);
		} else if (alignment == Alignment.CENTER) {
			placeCenter(child);
		} else if (alignment == Alignment.CENTER_HORIZONTAL) {
			placeCenterHorizontal(child);
		} else if (alignment == Alignment.CENTER_VERTICAL) {
			placeCenterVertical(child);
		} else {
			addChild(child);
		}
	}
	
	@Override
	public void addChild(GLViewItem child) {
		child.setAlignment(Alignment.DEFAULT);
		child.setX(getX() + getPaddingLeft() + child.getMarginLeft());
		child.setY(getY() + getPaddingTop() + child.getMarginTop());
		// The placement methods below call super.addChild directly, because this override would
		// reset their alignment to DEFAULT and move the child back to the top-left.
		super.addChild(child);
	}
	
	@Override
	public void addChildAt(int index, GLViewItem child) {
		child.setAlignment(Alignment.DEFAULT);
		child.setX(getX() + getPaddingLeft() + child.getMarginLeft());
		child.setY(getY() + getPaddingTop() + child.getMarginTop());
		super.addChildAt(index, child);
	}
	
	public void getChildrenOf(GLViewItem child) {
		child.setAlignment(Alignment.TOP);
		child.setX(getX() + getPaddingLeft() + child.getMarginLeft());
		child.setY(getY() + getPaddingTop() + child.getMarginTop());
		super.addChild(child);
	}
	
	public void placeBottom(GLViewItem child) {
		child.setAlignment(Alignment.BOTTOM);
		child.setX(getX() + getPaddingLeft() + child.getMarginLeft());
		// Bottom edge example: group y 0, height 200, bottom padding 10, child height 30, bottom
		// margin 5 gives y = 200 - 10 - 30 - 5 = 155.
		child.setY(getY() + getHeight() - getPaddingBottom() - child.getHeight() - child.getMarginBottom());
		super.addChild(child);
	}
	
	public void placeLeft(GLViewItem child) {
		child.setAlignment(Alignment.LEFT);
		child.setX(getX() + getPaddingLeft() + child.getMarginLeft());
		child.setY(getY() + getPaddingTop() + child.getMarginTop());
		super.addChild(child);
	}
	
	public void placeRight(GLViewItem child) {
		child.setAlignment(Alignment.RIGHT);
		// The child's right edge plus its right margin ends at the right padding, so the child's
		// width must already be set when this is called.
		child.setX(getX() + getWidth() - getPaddingRight() - child.getWidth() - child.getMarginRight());
		child.setY(getY() + getPaddingTop() + child.getMarginTop());
		super.addChild(child);
	}
	
	public void placeLeftTop(GLViewItem child) {
		child.setAlignment(Alignment.LEFT_TOP);
		child.setX(getX() + getPaddingLeft() + child.getMarginLeft());
		child.setY(getY() + getPaddingTop() + child.getMarginTop());
		super.addChild(child);
	}
	
	public void placeRightTop(GLViewItem child) {
		child.setAlignment(Alignment.RIGHT_TOP);
		child.setX(getX() + getWidth() - getPaddingRight() - child.getWidth() - child.getMarginRight());
		child.setY(getY() + getPaddingTop() + child.getMarginTop());
		super.addChild(child);
	}
	
	public void placeLeftBottom(GLViewItem child) {
		child.setAlignment(Alignment.LEFT_BOTTOM);
		child.setX(getX() + getPaddingLeft() + child.getMarginLeft());
		child.setY(getY() + getHeight() - getPaddingBottom() - child.getHeight() - child.getMarginBottom());
		super.addChild(child);
	}
	
	public void placeRightBottom(GLViewItem child) {
		child.setAlignment(Alignment.RIGHT_BOTTOM);
		child.setX(getX() + getWidth() - getPaddingRight() - child.getWidth() - child.getMarginRight());
		child.setY(getY() + getHeight() - getPaddingBottom() - child.getHeight() - child.getMarginBottom());
		super.addChild(child);
	}
	
	public void placeCenter(GLViewItem child) {
		child.setAlignment(Alignment.CENTER);
		// This centres the child in the area inside the padding and ignores its margins: width
		// 100, padding 10 on each side and child width 20 give (100 - 20 - 20) / 2 + 10 = 40, so
		// the child spans 40 to 60 around the centre at 50.
		float valeX = (getWidth() - child.getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		float valeY = (getHeight() - child.getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();
		child.setX(getX() + valeX);
		child.setY(getY() + valeY);
		super.addChild(child);
	}
	
	public void placeCenterHorizontal(GLViewItem child) {
		child.setAlignment(Alignment.CENTER_HORIZONTAL);
		float valeX = (getWidth() - child.getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		child.setX(getX() + valeX);
		child.setY(getY() + getPaddingTop() + child.getMarginTop());
		super.addChild(child);
	}
	
	public void placeCenterVertical(GLViewItem child) {
		child.setAlignment(Alignment.CENTER_VERTICAL);
		float valeY = (getHeight() - child.getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();
		child.setX(getX() + getPaddingLeft() + child.getMarginLeft());
		child.setY(getY() + valeY);
		super.addChild(child);
	}
	
	/**
	 * Add a view placed next to its neighbours; the neighbours are kept
	 * together with the view so the chain can be laid out again.
	 * @param top - the view to add
	 * @param right - the view it is placed to the left of, or null
	 * @param bottom - the view it is placed above, or null
	 * @param left - the view it is placed to the right of, or null
	 * @param centre - the view it is placed below, or null
	 */
	public void addChain(GLViewItem top, GLViewItem right, GLViewItem bottom, GLViewItem left, GLViewItem centre) {
		// A null first view adds nothing, not even a row.
		if (top != null) {
			ArrayList<GLViewItem> views = new ArrayList<GLViewItem>();
			views.add(top);
			views.add(right);
			views.add(bottom);
			views.add(left);
			views.add(centre);
			rows.add(views);
			// Only the first view is attached here. Its neighbours are used for position only and
			// must already have their x and y set.
			layoutChain(top, right, bottom, left, centre);
			super.addChild(top);
		}
	}
	
	public void layoutChain(GLViewItem top, GLViewItem right, GLViewItem bottom, GLViewItem left, GLViewItem centre) {
		if (top != null) {
			// The start position is the top-left corner inside the padding, and it is kept only on
			// an axis where no neighbour is given.
			float originalX = getX() + getPaddingLeft() + top.getMarginLeft();
			float originalY = getY() + getPaddingTop() + top.getMarginTop();
			
			if (relative) {
				// With relative on, width 100 and scale 0.5 shift x left by 100 / 2 * 0.5 = 25,
				// and the group's own scale shifts it back the other way.
				originalX = originalX - top.getWidth() / 2 * (1-top.getScaleX()) + getWidth() / 2 * (1-getScaleX());
				originalY = originalY - top.getHeight() / 2 * (1-top.getScaleY()) + getHeight() / 2 * (1-getScaleY());
			}
			
			top.setX(originalX);
			top.setY(originalY);
			
			// A right neighbour overrides the left one, a bottom neighbour overrides the upper one.
			if (right != null) {
				// The view sits just left of its right neighbour: neighbour x 200, right margin 4
				// and width 50 give 146.
				float positionRightX = right.getX() - top.getMarginRight() - top.getWidth();
				if (relative) {
					positionRightX = positionRightX + right.getWidth() / 2 * (1-right.getScaleX());
				}
				top.setX(positionRightX);
				// Clearing left here means the left-neighbour step below is skipped, and clearing
				// centre further down does the same for the view above.
				left = null;
			}
			
			if (bottom != null) {
				float positionBottomY = bottom.getY() - top.getMarginBottom() - top.getHeight();
				if (relative) {
					positionBottomY = positionBottomY + bottom.getHeight() / 2 * (1-bottom.getScaleY());
				}
				top.setY(positionBottomY);
				centre = null;
			}
			
			if (left != null) {
				// The view sits just right of its left neighbour: x 10, width 50, the neighbour's
				// right margin 4 and this view's left margin 6 give 70.
				float positionLeft = left.getX() + left.getWidth() + left.getMarginRight() + top.getMarginLeft();
				if (relative) {
					positionLeft = positionLeft - left.getWidth() / 2 * (1-left.getScaleX()) - top.getWidth() / 2 * (1-top.getScaleX());
					// With relative on, both margins are also reduced by the same (1 - scale)
					// factor as the widths.
					positionLeft = positionLeft - left.getMarginRight() * (1-left.getScaleX()) - top.getMarginLeft() * (1-top.getScaleX());
				}
				top.setX(positionLeft);
			}
			
			if (centre != null) {
				float positionTop = centre.getY() + centre.getHeight() + centre.getMarginBottom() + top.getMarginTop();
				if (relative) {
					positionTop = positionTop - centre.getHeight() / 2 * (1-centre.getScaleY()) - top.getHeight() / 2 * (1-top.getScaleY());
					positionTop = positionTop - centre.getMarginBottom() * (1-centre.getScaleY()) - top.getMarginTop() * (1-top.getScaleY());
				}
				top.setY(positionTop);
			}
		}
	}
	
	/**
	 * Returns the live rows list, so a caller changing it changes this group's stored chains.
	 */
	public List<ArrayList<GLViewItem>> getFocusedChild() {
		return rows;
	}
	
	/**
	 * If set, chained views are positioned with their scale taken into account.
	 * @param relative
	 */
	public void setRelative(boolean relative) {
		// Only later addChain or layoutChain calls use the new value, and views already placed
		// keep their positions.
		this.relative = relative;
	}
	
	
}
