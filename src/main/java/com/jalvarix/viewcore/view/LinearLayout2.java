/*
 * Stacks children one after another along a horizontal or vertical axis, in absolute coordinates
 * built from each child's current position, its margins and this view's padding. addChild and the
 * centering methods compute a child's position once, when it is added, from the farthest edge of
 * the existing children. removeChild moves the children after the removed one to close the gap.
 * measureChildren and layoutChildren fit this view to its parent and align each child before the
 * base class runs. setOrientation moves nothing already placed, so it belongs before children are
 * added.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;

import com.jalvarix.viewcore.render.Anchor.Alignment;
import com.jalvarix.viewcore.render.Anchor.Orientation;

public class LinearLayout2 extends ContainerView {
	
	private Orientation orientation = Orientation.HORIZONTAL;
	
	public LinearLayout2(Context context) { super(context); }
	
	@Override
	public void measureChildren(float parent_ex, float parent_ey, float parent_fx, float parent_fy) {
		layoutWithinParent(parent_ex, parent_ey, parent_fx, parent_fy);
		super.measureChildren(parent_ex, parent_ey, parent_fx, parent_fy);
	}
	
	@Override
	public void layoutChildren(float parent_ex, float parent_ey, float parent_fx, float parent_fy) {
		
		if (children != null) {
			for (GLViewItem view : children) {
				alignWithin(view, parent_ex, parent_ey, parent_fx, parent_fy);
			}
		}
		super.layoutChildren(parent_ex, parent_ey, parent_fx, parent_fy);
	}

	/**
	 * Any alignment other than the three centered ones, including null, falls through to the
	 * normal stacking of addChild.
	 */
	public void placeChild(GLViewItem view, Alignment alignment) {
		if(alignment == Alignment.CENTER) {
			placeCenter(view);
		} else if(alignment == Alignment.CENTER_HORIZONTAL) {
			placeCenterHorizontal(view);
		} else if(alignment == Alignment.CENTER_VERTICAL) {
			placeCenterVertical(view);
		} else {
			addChild(view);
		}
	}
	
	public void placeCenter(GLViewItem child) {
		child.setAlignment(Alignment.CENTER);
		// Centers within the padded interior: width 300, child 100, left padding 20 and right 0
		// give getX() + 110.
		child.setX(getX() + (getWidth() 
						 - child.getWidth() 
						 - getPaddingLeft() 
						 - getPaddingRight()) / 2 
						 + getPaddingLeft());
		child.setY(getY() + (getHeight() 
						 - child.getHeight() 
						 - getPaddingTop() 
						 - getPaddingBottom()) / 2 
						 + getPaddingTop());
		super.addChild(child);
	}
	
	public void placeCenterHorizontal(GLViewItem child) {
		
		float offset = 0F;
		child.setAlignment(Alignment.CENTER_HORIZONTAL);
		child.setX(getX() + (getWidth() 
						 - child.getWidth() 
						 - getPaddingLeft() 
						 - getPaddingRight()) / 2 
						 + getPaddingLeft());
		
		// In horizontal flow the child sits at the top padding; in vertical flow it goes below the
		// largest bottom edge plus bottom margin among all children, which is already absolute, so
		// getY() is not added.
		if(orientation.equals(Orientation.HORIZONTAL)) {
			child.setY(getY() + getPaddingTop() + child.getMarginTop());
		} else {
			int size = children.size();
			if(size == 0) {
				child.setY(getY() + getPaddingTop() + child.getMarginTop());
			} else {
				for(int ii = 0; ii < size; ii++) {
					GLViewItem lastChild = children.get(ii);
					float lastOffsetB = lastChild.getMarginBottom() + (lastChild.getY() + lastChild.getHeight());
					offset = offset < lastOffsetB ? lastOffsetB : offset;				
				}
				child.setY(child.getMarginTop() + offset);
			}
		}
		
		super.addChild(child);
	}
	
	public void placeCenterVertical(GLViewItem child) {
		
		float offset = 0F;
		child.setAlignment(Alignment.CENTER_VERTICAL);
		child.setY(getY() + (getHeight() 
						 - child.getHeight() 
						 - getPaddingTop() 
						 - getPaddingBottom()) / 2 
						 + getPaddingTop());

		// Mirror of placeCenterHorizontal: in horizontal flow the child goes right of the largest
		// right edge plus right margin, in vertical flow it sits at the left padding.
		if(orientation.equals(Orientation.HORIZONTAL)) {
			int size = children.size();
			if(size == 0) {
				child.setX(getX() + getPaddingLeft() + child.getMarginLeft());
			} else {
				for(int ii = 0; ii < size; ii++) {
					GLViewItem lastChild = children.get(ii);
					float lastOffsetB = lastChild.getMarginRight() + (lastChild.getX() + lastChild.getWidth());
					offset = offset < lastOffsetB ? lastOffsetB : offset;				
				}
				child.setX(child.getMarginLeft() + offset);
			}
		} else {
			child.setX(getX() + getPaddingLeft() + child.getMarginLeft());
		}
		
		super.addChild(child);
	}
	
	@Override
	public void addChild(GLViewItem view) {
		
		float offsetR = 0F;
		float offsetB = 0F;
		
		view.setAlignment(Alignment.DEFAULT);
		
		int size = children.size();
		if(size == 0) {
			view.setX(getX() + getPaddingLeft() + view.getMarginLeft());
			view.setY(getY() + getPaddingTop() + view.getMarginTop());
		} else {
			// Seeding from child 0 and taking the maximum over all children places the view past
			// the farthest edge, whatever the order; e.g. edges with margins of 130 and 80 and a
			// left margin of 5 put it at x 135.
			GLViewItem lastChild = children.get(0);
			
			offsetR = lastChild.getMarginRight() + (lastChild.getX() + lastChild.getWidth());
			offsetB = lastChild.getMarginBottom() + (lastChild.getY() + lastChild.getHeight());
			
			for(int ii = 0; ii < size; ii++) {
				lastChild = children.get(ii);
				float newOffsetR = lastChild.getMarginRight() + (lastChild.getX() + lastChild.getWidth());
				float newOffsetB = lastChild.getMarginBottom() + (lastChild.getY() + lastChild.getHeight());
				
				offsetR = offsetR < newOffsetR ? newOffsetR : offsetR;
				offsetB = offsetB < newOffsetB ? newOffsetB : offsetB;
				
			}
			
			// Only the flow axis uses the offset; the other coordinate restarts at the padding.
			if(orientation.equals(Orientation.HORIZONTAL)) {
				view.setX(offsetR + view.getMarginLeft());
				view.setY(getY() + getPaddingTop() + view.getMarginTop());
			} else {
				view.setX(getX() + getPaddingLeft() + view.getMarginLeft());
				view.setY(offsetB + view.getMarginTop());
			}
		}
		
		super.addChild(view);
	}
	
	@Override
	public void removeChild(GLViewItem child) {
		float tmpOffsetX = 0F;
		float tmpOffsetY = 0F;
		boolean found = false;
		
		// lastChild stays null until the removed child is met; the children after it are moved up
		GLViewItem lastChild = null;
		int size = children.size();
		if(size > 0) {
			for(int ii = 0; ii < size; ii++) {
				GLViewItem tmpChild = children.get(ii);
				if(child.equals(tmpChild)) {
					
					// When the removed child is not first, the flow resumes at the previous
					// child's far edges; when it is first, lastChild stays null and the next child
					// restarts at the origin.
					if(ii > 0) {
						tmpChild = children.get(ii - 1);
						tmpOffsetX = tmpChild.getMarginRight() + (tmpChild.getX() + tmpChild.getWidth());
						tmpOffsetY = tmpChild.getY() + tmpChild.getHeight() + tmpChild.getMarginBottom();
					} else {
						tmpChild = lastChild;
					}
					
					found = true;
				} else if(!found) {
					tmpChild = lastChild;
				} else if(lastChild == null) {
					// Centered children keep the coordinate they were centered on and only the
					// other one is reset; a CENTER child matches neither case and is not moved,
					// though its edges still seed the offsets.
					if(tmpChild.getAlignment() != null && tmpChild.getAlignment() != Alignment.DEFAULT) {
						if(tmpChild.getAlignment() == Alignment.CENTER_HORIZONTAL) {
							tmpChild.setY(getY() + getPaddingTop() + tmpChild.getMarginTop());
						} else if(tmpChild.getAlignment() == Alignment.CENTER_VERTICAL) {
							tmpChild.setX(getX() + getPaddingLeft() + tmpChild.getMarginLeft());
						}
					} else {
						tmpChild.setX(getX() + getPaddingLeft() + tmpChild.getMarginLeft());
						tmpChild.setY(getY() + getPaddingTop() + tmpChild.getMarginTop());
					}
					
					tmpOffsetX = tmpChild.getX() + tmpChild.getWidth() + tmpChild.getMarginRight();
					tmpOffsetY = tmpChild.getMarginBottom() + (tmpChild.getY() + tmpChild.getHeight());
					
				} else {
					// Each later child goes to the running offset, which grows to its far edge
					// only if that lies further; e.g. horizontal children at x 0, 50 and 100, each
					// 50 wide with no margins, end at 0 and 50 once the middle one is removed.
					if(orientation.equals(Orientation.HORIZONTAL)) {
						if(tmpChild.getAlignment() != null && tmpChild.getAlignment() != Alignment.DEFAULT) {
							if(tmpChild.getAlignment() == Alignment.CENTER_HORIZONTAL) {
								tmpChild.setY(getY() + getPaddingTop() + tmpChild.getMarginTop());
							} else if(tmpChild.getAlignment() == Alignment.CENTER_VERTICAL) {
								tmpChild.setX(tmpChild.getMarginLeft() + tmpOffsetX);
							}
						} else {
							tmpChild.setX(tmpChild.getMarginLeft() + tmpOffsetX);
							tmpChild.setY(getY() + getPaddingTop() + tmpChild.getMarginTop());
						}
						
						tmpOffsetX = tmpOffsetX < tmpChild.getX() + tmpChild.getWidth() + tmpChild.getMarginRight() ? 
									 tmpChild.getMarginRight() + (tmpChild.getX() + tmpChild.getWidth()) :
									 tmpOffsetX;
					} else {
						// In vertical flow only tmpOffsetY advances, the mirror of the horizontal
						// case.
						if(tmpChild.getAlignment() != null && tmpChild.getAlignment() != Alignment.DEFAULT) {
							if(tmpChild.getAlignment() == Alignment.CENTER_HORIZONTAL) {
								tmpChild.setY(tmpChild.getMarginTop() + tmpOffsetY);
							} else if(tmpChild.getAlignment() == Alignment.CENTER_VERTICAL) {
								tmpChild.setX(getX() + getPaddingLeft() + tmpChild.getMarginLeft());
							}
						} else {
							tmpChild.setX(getX() + getPaddingLeft() + tmpChild.getMarginLeft());
							tmpChild.setY(tmpChild.getMarginTop() + tmpOffsetY);
						}
						
						tmpOffsetY = tmpOffsetY < tmpChild.getY() + tmpChild.getHeight() + tmpChild.getMarginBottom() ? 
									 tmpChild.getMarginBottom() + (tmpChild.getY() + tmpChild.getHeight()) :
									 tmpOffsetY;
					}
				}
				lastChild = tmpChild;
			}
		}
		
		// If the child is not found, no child is moved before the base class removal.
		super.removeChild(child);
	}
	
	public void setOrientation(Orientation orientation) { this.orientation = orientation; }
	
	public Orientation getOrientation() { return orientation; }
}
