/*
 * A view that holds an ordered list of child views and passes lifecycle, transform, visibility and
 * key events down to them, usually to the children first and then to itself. Moving it through
 * setX or setY records the old position and re-runs layoutGroupChildren. That method places the
 * children by the concrete container type and by each child's alignment, margins and the
 * container's padding. translate, rotate, setScale and setDepth carry transforms to the children,
 * with alignPair keeping each child's place relative to the parent's center. Key presses go first
 * to the first focusable visible child, then to the base class, and arrow keys still unconsumed
 * are handed to an AppState navigator that moves focus among the children.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;
import android.view.KeyEvent;

import com.jalvarix.viewcore.layout.Anchor.Alignment;
import com.jalvarix.viewcore.layout.Anchor.Orientation;
import com.jalvarix.viewcore.math.AppState;

import java.util.ArrayList;

public class ContainerView extends GLViewItem {
	
	/**
	 * Position before the latest setX or setY; layoutGroupChildren uses the difference to shift
	 * the children of list and grid containers by the same amount.
	 */
	protected float previousX = 0f;
	protected float previousY = 0f;
	/**
	 * Child views in insertion order; this order decides layout flow, which child gets keys and
	 * the order in which lifecycle calls reach children. getChildren and getChildList hand out
	 * this same list, so changes made through it skip addChild's parenting and starting.
	 */
	protected ArrayList<GLViewItem> children = new ArrayList<GLViewItem>();
	/**
	 * Shared by every container; translateChildrenX and translateChildrenY use it as the shift on
	 * the axis they do not take, so a child at y 40 ends at -9960 after translateChildrenX.
	 */
	protected static float offscreenOffset = -10000f;
	
	/**
	 * Receives D-pad direction codes and the child list to move focus between children.
	 */
	private AppState focusNavigator;

	/**
	 * When true, onKeyDown skips its arrow-key navigation step; children and the base class still
	 * see the key.
	 */
	private boolean keysBlocked = false;
	
	/**
	 * Set by start2 and never cleared here; once set, children added later are started as they
	 * join.
	 */
	private boolean started = false;
	
	public ContainerView(Context context) {
		super(context);
		// Must run in the constructor, since key and focus handling call the navigator without a
		// null check.
		initFocusNavigator();
	}
	
	private void initFocusNavigator() {
		focusNavigator = new AppState();
	}
	
	public void setSize(float width, float height) {
		// The origin is fixed at 0,0; only width and height come from the caller.
		setBounds(0.0f, 0.0f, width, height);
	}
	
	public void addChild(GLViewItem child) {
		child.setParent(this);
		
		// One navigable child is enough to make the container focusable; removing that child later
		// does not undo this.
		if(child.isNavigable()) { 
			setFocusable(true);
		}
		
		// The child is started before it enters the list, so during its own start2 it is not yet
		// among children.
		if (started) child.start2();
		
		children.add(child);
	}
	
	public void addChildAt(int index, GLViewItem child) {
		child.setParent(this);
		
		if(child.isNavigable())
			setFocusable(true);
		if (started) child.start2();
		// An index past the end becomes size-1, so with 3 children an index of 7 inserts at 2,
		// before the current last child; on an empty list that -1 is raised to 0 by the next
		// check.
		if (index > children.size())
			index = children.size() - 1;
		if (index < 0)
			index = 0;
		children.add(index, child);
	}
	
	/**
	 * Removes a child and frees its resources.
	 */
	public void removeChild(GLViewItem child) {
		// Removal is by equals; a child that is not in the list is still recycled.
		children.remove(child);
		child.recycle();
	}
	
	public void removeChildAt(int index) {
		// Negative or too-large indexes are ignored without error.
		if(index < children.size() && index >= 0) {
			GLViewItem child = children.get(index); 
			children.remove(index);
			child.recycle();
		}
	}
	
	public void removeAllChildren() {
		if(children != null && children.size() > 0) {
			int currSize = children.size();
			// Each pass removes the current head, so taking index 0 currSize times empties the
			// list without skipping entries as it shrinks.
			for(int i = 0; i < currSize; i++) {
				removeChild(children.get(0));
			}
			children.clear();
		}
	}
	
	public ArrayList<GLViewItem> getChildren() {
		return children;
	}
	
	public GLViewItem getChildAt(int index) {
    	GLViewItem glView = null;

        // Returns null for an index at or past the end and, since the loop never matches it, for a
        // negative index too.
        if (children != null && index < children.size()) {
            int size = children.size();

            for (int i = 0; i < size; i++) {
                if (index == i) {
                    return children.get(i);
                }
            }
        }

        return glView;
	}

	public GLViewItem findChildByTag(String tag) {
		if (children != null) {
            int size = children.size();
            for(int i = 0; i < size; i++) {
            	// Children with no tag are skipped, so a null argument never matches; the first
            	// match in list order wins.
            	String childTag = children.get(i).getTag();
                if  (childTag!= null && childTag.equals(tag)) {
                    return children.get(i);
                }
            }
		}
		return null;
	}
	
	@Override
	public void start2() {
		// The flag is set first so that addChild starts any child added from now on; children are
		// started before this view's own start2.
		started = true;
		for(int i = 0; i < children.size(); i++) {
			children.get(i).start2();
		}		
		super.start2();
	}
	
	@Override
	public void pause() {
		// Children go first, then the base class; resume and stop follow the same order.
		for(GLViewItem child: children)
			child.pause();
		super.pause();
	}
	
	@Override
	public void resume() {
		for(GLViewItem child: children)
			child.resume();
		super.resume();
	}
	
	@Override
	public void stop() {
		for(GLViewItem renderable: children)
			renderable.stop();
		super.stop();
	}
	
	@Override
	public void onSizeChange(int w,int h) {
		
		// Every child gets this view's w and h, not a size derived from its own bounds.
		for(GLViewItem r: children)
			r.onSizeChange(w, h);
		
		super.onSizeChange(w, h);
	}	

	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
	}
	
	/**
	 * Under a LinearLayout2 parent, alignChild runs once, for this view's own slot among the
	 * parent's children. For example, at index 1 of 4 children it runs once, so the offsets are
	 * applied a single time.
	 */
	protected void layoutWithinParent(float marginLeft, float marginTop, float width, float height) {
		// Without a parent the view aligns itself; under a parent of a type other than the three
		// tested, nothing moves.
		if(getParent() != null) {
			if(getParent() instanceof LinearLayout2) {
				ArrayList<GLViewItem> refChildren = getParent().children;
				int size = refChildren.size();
				boolean isExtracted = false;
				// The loop only tests membership: if this view is not in the parent's list, no
				// alignment happens.
				for(int i = 0; i < size; i++) {
					if(this.equals(refChildren.get(i))) {
						isExtracted = true;
					}
					if(isExtracted) {
						alignChild(this, marginLeft, marginTop, width, height);
						break;
					}
				}
			} else if (getParent() instanceof LayoutGroup) {
				alignChild(this, marginLeft, marginTop, width, height);
			}  else if (getParent() instanceof FrameGroup) {
				alignChild(this, marginLeft, marginTop, width, height);
			}	
		} else {
			alignChild(this, marginLeft, marginTop, width, height);
		}
	}

	protected void layoutChildren(GLViewItem fromParent, float marginLeft, float marginTop, float width, float height) {
		if(fromParent != null) {
			ArrayList<GLViewItem> refChildren = null;
			LayoutGroup refGroupLayout = null;
			
			// The type tests run in order, so a class matching more than one takes the first
			// branch; only the LayoutGroup branch gets chain handling.
			if (fromParent instanceof LinearLayout2) {
				refChildren = ((LinearLayout2)fromParent).children;
			} else if (fromParent instanceof LayoutGroup) {
				refGroupLayout = ((LayoutGroup)fromParent);
				refChildren = refGroupLayout.children;
			} else if (fromParent instanceof FrameGroup) {
				refChildren = ((FrameGroup)fromParent).children;
			}

			
			if(refChildren != null && refChildren.size() > 0) {
				for(GLViewItem child: refChildren) {
					boolean isExtracted = false;
					if(refGroupLayout != null) {
						// A chain is a list whose first entry is the child and whose next four
						// entries go to layoutChain, so each chain list needs at least five items.
						for(ArrayList<GLViewItem> list: refGroupLayout.getChains()) {
							if(list.get(0).equals(child)) {
								refGroupLayout.layoutChain(child, list.get(1), list.get(2), list.get(3), list.get(4));
								isExtracted = true;
								break;
							}
						}
					}
					// Chained children are placed by layoutChain alone; the rest are shifted by
					// alignChild with the given margins and size.
					if(!isExtracted) 
						alignChild(child, marginLeft, marginTop, width, height);
				}
			}
		}
	}
	
	/**
	 * Shifts rather than places: for left, top and center kinds the child moves by the given
	 * margin minus this view's margin, so child x 50, marginLeft 20 and own margin 8 give x 62.
	 */
	private void alignChild(GLViewItem child, float marginLeft, float marginTop, float width, float height) {
		if(child != null) {
			if(child.getAlignment() == null || child.getAlignment().equals(Alignment.DEFAULT) || child.getAlignment().equals(Alignment.LEFT)
					|| child.getAlignment().equals(Alignment.TOP) || child.getAlignment().equals(Alignment.CENTER_HORIZONTAL)
					|| child.getAlignment().equals(Alignment.CENTER_VERTICAL)
					|| child.getAlignment().equals(Alignment.CENTER)) {
				child.setX(child.getX() + marginLeft - this.getMarginLeft());
				child.setY(child.getY() + marginTop - this.getMarginTop());
			} else if(child.getAlignment().equals(Alignment.RIGHT)) {
				child.setX(child.getX() - width + this.getMarginRight());
				child.setY(child.getY() + marginTop - this.getMarginTop());
			} else if(child.getAlignment().equals(Alignment.BOTTOM)) {
				child.setX(child.getX() + marginLeft - this.getMarginLeft());
				child.setY(child.getY() - height + this.getMarginBottom());
			}
		}
	}
	

	/**
	 * Places each child in absolute coordinates from fromParent's position and padding, picking
	 * the rule by container type; the tests run in order, so the first matching type wins.
	 */
	protected void layoutGroupChildren(GLViewItem fromParent) {
		if(fromParent != null) {
			// Any exception ends the pass quietly, and children placed before it keep their new
			// positions.
			try {
				if(fromParent instanceof LinearLayout2) {
					LinearLayout2 linearLayout = (LinearLayout2)fromParent;
					ArrayList<GLViewItem> refChildren = linearLayout.children;
					// x and y act as a cursor that starts inside the padding and moves past each
					// child along the orientation.
					float x = fromParent.getX() + fromParent.getPaddingLeft();
					float y = fromParent.getY() + fromParent.getPaddingTop();
					int size = refChildren.size();
					if(size > 0) {
						for(int i = 0; i < size; i++) {
							GLViewItem child = refChildren.get(i);
							if(child != null) {
								if(child.getAlignment() != null && !child.getAlignment().equals(Alignment.DEFAULT)) {
									if(child.getAlignment().equals(Alignment.CENTER)) {
										// Centering uses the space inside the padding: parent x 0,
										// width 200, paddings 10 and 30 and child width 60 give
										// ((200-10-30)-60)/2 + 10 = 60. Margins are not used on a
										// centered axis.
										child.setX(((fromParent.getX() + ((fromParent.getWidth() - fromParent.getPaddingLeft() - fromParent.getPaddingRight())- child.getWidth())/2) + fromParent.getPaddingLeft()));
										child.setY(((fromParent.getY() + ((fromParent.getHeight() - fromParent.getPaddingTop() - fromParent.getPaddingBottom())- child.getHeight())/2) + fromParent.getPaddingTop()));
									} else if(child.getAlignment().equals(Alignment.CENTER_HORIZONTAL)) {
										child.setX(((fromParent.getX() + ((fromParent.getWidth() - fromParent.getPaddingLeft() - fromParent.getPaddingRight())- child.getWidth())/2) + fromParent.getPaddingLeft()));
										child.setY(child.getMarginTop() + y);
									} else if(child.getAlignment().equals(Alignment.CENTER_VERTICAL)) {
										child.setX(child.getMarginLeft() + x);
										child.setY(((fromParent.getY() + ((fromParent.getHeight() - fromParent.getPaddingTop() - fromParent.getPaddingBottom())- child.getHeight())/2) + fromParent.getPaddingTop()));
									}
								} else {
									child.setX(child.getMarginLeft() + x);
									child.setY(child.getMarginTop() + y);
								}
							}
							// Centered children advance the cursor too; it goes to the far edge
							// plus the far margin of the child just placed and never moves back.
							// Horizontally, parent x 100, padding 10 and a child with margins 5
							// and width 50 put the child at 115 and the next one starts from 170.
							if(linearLayout.getOrientation().equals(Orientation.HORIZONTAL)) {
								if(i == 0) { //first child
									x = child.getX() + child.getWidth() + child.getMarginRight();
								} else {
									if(x < child.getX() + child.getWidth() + child.getMarginRight()) {
										x = child.getX() + child.getWidth() + child.getMarginRight();
									}
								}
							} else { //VERTICAL
								if(i == 0) { //first child
									y = child.getY() + child.getHeight() + child.getMarginBottom();
								} else {
									if(y < child.getY() + child.getHeight() + child.getMarginBottom()) {
										y = child.getY() + child.getHeight() + child.getMarginBottom();
									}
								}
							}
						}
					}
				} else if(fromParent instanceof LayoutGroup) {
					LayoutGroup dynamicLayoutGroup = (LayoutGroup)fromParent;
					ArrayList<GLViewItem> refChildren = dynamicLayoutGroup.children;
					int size = refChildren.size();
					if(size > 0) {
						for(int i = 0; i < size; i++) {
							GLViewItem child = refChildren.get(i);
							if(child != null) {
								//children listed in a chain are laid out by the group itself
								boolean extracted = false;
								// Only the first chain whose head equals the child is used.
								for(ArrayList<GLViewItem> list:  dynamicLayoutGroup.getChains()) {
									if(list.get(0).equals(child)) {
										extracted = true;
										dynamicLayoutGroup.layoutChain(child, list.get(1), list.get(2), list.get(3), list.get(4));
										break;
									}
								}
								if(!extracted){
									//the other children are placed by their alignment
									if(child.getAlignment() == null || child.getAlignment().equals(Alignment.DEFAULT) || child.getAlignment().equals(Alignment.LEFT) || child.getAlignment().equals(Alignment.TOP)) {
										// Unlike LinearLayout2, each child is placed from the
										// padded edges alone, so children with the same alignment
										// overlap; margins push them inward from their edge.
										child.setX(fromParent.getX() + fromParent.getPaddingLeft() + child.getMarginLeft());
										child.setY(fromParent.getY() + fromParent.getPaddingTop() + child.getMarginTop());
									} else if(child.getAlignment().equals(Alignment.RIGHT) || child.getAlignment().equals(Alignment.RIGHT_TOP)) {
										// RIGHT and RIGHT_TOP put the child's right edge inside
										// the right padding and margin: parent x 0, width 300,
										// right padding 10, child width 80 and margin 5 give x
										// 205.
										child.setX(fromParent.getX() + (fromParent.getWidth() - fromParent.getPaddingRight() - child.getWidth() - child.getMarginRight()));
										child.setY(fromParent.getY() + fromParent.getPaddingTop() + child.getMarginTop());
									} else if(child.getAlignment().equals(Alignment.BOTTOM)) {
										child.setX(fromParent.getX() + fromParent.getPaddingLeft() + child.getMarginLeft());
										child.setY(fromParent.getY() + (fromParent.getHeight() - fromParent.getPaddingBottom() - child.getHeight() - child.getMarginBottom()));
									} else if(child.getAlignment().equals(Alignment.CENTER_HORIZONTAL)) {
										child.setX(fromParent.getX() + (((fromParent.getWidth() - fromParent.getPaddingLeft() - fromParent.getPaddingRight())- child.getWidth())/2) + fromParent.getPaddingLeft());
										child.setY(fromParent.getY() + fromParent.getPaddingTop() + child.getMarginTop());
									}  else if(child.getAlignment().equals(Alignment.CENTER_VERTICAL)) {
										child.setX(fromParent.getX() + fromParent.getPaddingLeft() + child.getMarginLeft());
										child.setY(fromParent.getY() + (((fromParent.getHeight() - fromParent.getPaddingTop() - fromParent.getPaddingBottom())- child.getHeight())/2) + fromParent.getPaddingTop());
									}  else if(child.getAlignment().equals(Alignment.CENTER)) {
										child.setX(fromParent.getX() + (((fromParent.getWidth() - fromParent.getPaddingLeft() - fromParent.getPaddingRight())- child.getWidth())/2) + fromParent.getPaddingLeft());
										child.setY(fromParent.getY() +  (((fromParent.getHeight() - fromParent.getPaddingTop() - fromParent.getPaddingBottom())- child.getHeight())/2) + fromParent.getPaddingTop());
									}  else if(child.getAlignment().equals(Alignment.RIGHT_BOTTOM)) {
										// RIGHT_BOTTOM joins the RIGHT x rule with the BOTTOM y
										// rule; an alignment matched by none of these branches
										// leaves the child unmoved.
										child.setX(fromParent.getX() + (fromParent.getWidth() - fromParent.getPaddingRight() - child.getWidth() - child.getMarginRight()));
										child.setY(fromParent.getY() + (fromParent.getHeight() - fromParent.getPaddingBottom() - child.getHeight() - child.getMarginBottom()));
									}
									
								}
							}
						}
					}
				} else if(fromParent instanceof FrameGroup) {
					FrameGroup frameGroup = (FrameGroup)fromParent;
					ArrayList<GLViewItem> refChildren = frameGroup.children;
					int size = refChildren.size();
					if(size > 0) {
						for(int i = 0; i < size; i++) {
							GLViewItem child = refChildren.get(i);
							if(child != null) {
								// Frame children ignore alignment: each sits at the padded corner
								// plus its own margins.
								child.setX(fromParent.getX() + fromParent.getPaddingLeft() + child.getMarginLeft());
								child.setY(fromParent.getY() + fromParent.getPaddingTop() + child.getMarginTop());
							}
						}
					}
				} else if(fromParent instanceof FocusListView) {
					FocusListView listView = (FocusListView)fromParent;
					ArrayList<GLViewItem> refChildren = listView.children;
					int size = refChildren.size();
					if(size > 0) {
						for(int i = 0; i < size; i++) {
							GLViewItem child = refChildren.get(i);
							if(child != null) {
								// List and grid children keep their own layout and move by the
								// container's delta, with previousX and previousY captured in setX
								// or setY just before this call; a move from x 100 to 130 adds 30
								// to every child.
								child.setX(child.getX() + fromParent.getX() - listView.previousX);
								child.setY(child.getY() + fromParent.getY() - listView.previousY);
							}
						}
					}
				} else if(fromParent instanceof GridView2) {
					GridView2 gridView = (GridView2)fromParent;
					ArrayList<GLViewItem> refChildren = gridView.children;
					int size = refChildren.size();
					if(size > 0) {
						for(int i = 0; i < size; i++) {
							GLViewItem child = refChildren.get(i);
							if(child != null) {
								child.setX(child.getX() + fromParent.getX() - gridView.previousX);
								child.setY(child.getY() + fromParent.getY() - gridView.previousY);
							}
						}
					}
				} else if(fromParent instanceof ShapeProgressView) {
					ArrayList<GLViewItem> refChildren = ((ShapeProgressView)fromParent).children;
					int size = refChildren.size();
					if(size > 0) {
						for(int i = 0; i < size; i++) {
							GLViewItem child = refChildren.get(i);
							if(child != null) {
								// Every child is pinned to the container's top-left corner,
								// without padding or margins.
								child.setX(fromParent.getX());
								child.setY(fromParent.getY());
							}
						}
					}
				}
			} catch(Exception e) {}
		}
	}
	
	
	/**
	 * Moves a child by the difference between the given paddings and the
	 * current paddings of this view, according to the child's alignment.
	 */
	protected void shiftForPadding(GLViewItem child, float left, float top, float right, float bottom) {

		// left, top, right and bottom are new paddings compared with the current ones, so this has
		// to run before they are stored. Centered axes move by half the left change minus half the
		// right change: paddingLeft 10 to 30 with right unchanged moves x by +10.
		if (child.getAlignment() != null && !child.getAlignment().equals(Alignment.DEFAULT) && !child.getAlignment().equals(Alignment.TOP) && !child.getAlignment().equals(Alignment.LEFT)) {
			if (child.getAlignment().equals(Alignment.CENTER)) {
				child.setX(child.getX() + (left - this.getPaddingLeft())/2.0f - (right - this.getPaddingRight())/2.0f);
				child.setY(child.getY() + (top - this.getPaddingTop())/2.0f - (bottom - this.getPaddingBottom())/2.0f);
			} else if(child.getAlignment().equals(Alignment.CENTER_HORIZONTAL)) {
				child.setX(child.getX() + (left - this.getPaddingLeft())/2.0f - (right - this.getPaddingRight())/2.0f);
				child.setY(child.getY() + top - this.getPaddingTop());
			} else if(child.getAlignment().equals(Alignment.CENTER_VERTICAL)) {
				child.setX(child.getX() + left - this.getPaddingLeft());
				child.setY(child.getY() + (top - this.getPaddingTop())/2.0f - (bottom - this.getPaddingBottom())/2.0f);
			} else if(child.getAlignment().equals(Alignment.BOTTOM)) {
				child.setX(child.getX() + left - this.getPaddingLeft());
				// BOTTOM and RIGHT move against the change on their anchored edge: bottom padding
				// 10 to 25 moves y by -15.
				child.setY(child.getY() + this.getPaddingBottom() - bottom);
			} else if(child.getAlignment().equals(Alignment.RIGHT)) {
				child.setX(child.getX() + this.getPaddingRight() - right);
				child.setY(child.getY() + top - this.getPaddingTop());
			}
		} else {
			// Default, LEFT and TOP children follow the left and top padding changes directly.
			child.setX(child.getX() + left - this.getPaddingLeft());
			child.setY(child.getY() + top - this.getPaddingTop());
		}
	}

	@Override 
	public void setX(float x) {
		// Both old coordinates are stored, so the axis that does not change gives a zero delta in
		// layoutGroupChildren.
		previousX = getX();
		previousY = getY();
		super.setX(x);
		// Children are laid out again after every move; the Raw setters skip this.
		layoutGroupChildren(this);
	}

	/**
	 * Moves only this view, leaving children and previousX untouched; alignPair uses it for
	 * container children.
	 */
	public void setXRaw(float x) {
		super.setX(x);
	}
	
	@Override
	public void setY(float y) {
		previousX = getX();
		previousY = getY();
		super.setY(y);
		layoutGroupChildren(this);
	}
	
	public void setYRaw(float y) {
		super.setY(y);
	}
	
	@Override
	public void setLeft(float left) {
		if (children != null && children.size() > 0) {
			int size = children.size();
			// Children move by the same difference first: left 20 to 50 moves a child at 30 to 60.
			float diff = left - getLeft();
			for (int i = 0; i < size; i++) {
				GLViewItem s = children.get(i);
				s.setLeft(s.getLeft() + diff);
			}
		}
		
			super.setLeft(left);
	}
	
	public void setLeftRaw(float left) {
		super.setLeft(left);
	}
	
	/**
	 * Moves all children by the given amounts through their "setX" and "setY".
	 */
	public void translateChildren(float x, float y) {
		// getChildrenOf serves only as an emptiness check; the loop walks children directly. Each
		// child's own setX and setY run, so a container child also lays out its own children
		// again.
		ArrayList<GLViewItem> chis = getChildrenOf(this);
		if (chis != null && chis.size() > 0) {
			//sum relevant dim to children coordinates
			for (int i = 0; i < children.size(); i++) {
				GLViewItem curr = children.get(i);
				
				curr.setX(curr.getX() + x);
				curr.setY(curr.getY() + y);
			}
		}
	}

	/** Moves the children by x horizontally and by offscreenOffset vertically. */
	public void translateChildrenX(float x) {	
		translateChildren(x, ContainerView.offscreenOffset);
		
	}
	
	/** Moves the children by offscreenOffset horizontally and by y vertically. */
	public void translateChildrenY(float y) {
		translateChildren(ContainerView.offscreenOffset, y);
	}
	
	@Override
	public void translate(float x, float y) {
		// Not raw-positioned: this view moves, then each direct child is translated and realigned
		// to this view's center; deeper levels are reached through the child's own translate.
		if (!isRawPositioned()) {
			super.translate(x, y);
			ArrayList<GLViewItem> chis = getChildrenOf(this);
			if (chis != null && chis.size() > 0) {
				for (GLViewItem curr:chis) {
					curr.translate(x, y);
					alignPair(this, curr, x, y);
				} 
			}
			
		} else  {
			// Raw-positioned: the whole subtree is handled by translateRecursive against this
			// view.
			translateRecursive(this, this, x, y);
		}
		
	}
	
	
	/**
	 * Translates an element and all its descendants, aligning each descendant against the given parent.
	 * @param parent			The element used as reference for aligning
	 * @param curr				The element to translate
	 * @param x					Translate on x of this much
	 * @param y					Translate on y of this much
	 */
	private void translateRecursive(GLViewItem parent, GLViewItem curr, float x, float y) {
		// Children are handled before curr itself moves, and every descendant is aligned against
		// the top-level parent, not against its own parent.
		ArrayList<GLViewItem> chis = getChildrenOf(curr);
		if (chis != null && chis.size() > 0) {
			for (GLViewItem currViewChild:chis) {
				alignPair(parent, currViewChild, x, y);
				translateRecursive(parent, currViewChild, x, y);
			}
		}
		if (curr instanceof  ContainerView) {
			//don't propagate the translation
			((ContainerView)curr).translateBase(x, y);
		} else {
			//on simple GLViewItem, perform translation
			curr.translate(x, y);
		}
	}

	
	/**
	 * Useful to not propagate the translation on children,
	 * just handle the base translation
	 */
	private void translateBase(float x, float y) {
		super.translate(x, y);
	}

	@Override
	public void rotate(float angle, float x, float y, float z) {
		// For each child, computeOffset sets a depth, the child rotates, then its depth is
		// replaced by the negated offsets, with x moved a further -10 and y divided by the cosine
		// of the angle.
		ArrayList<GLViewItem> chis = getChildrenOf(this);
		if (chis != null && chis.size() > 0) {
			for (GLViewItem curr:chis) {
				Float[] offset = computeOffset(this, curr);
				curr.rotate(angle, x, y, z);
				// The constant is pi/180, turning degrees into radians; the absolute value gives
				// negative angles the same divisor, so 60 degrees gives 0.5 and doubles the y
				// offset.
				float cosValue = (float)Math.cos((float)(0.017453292519943295 * Math.abs(angle)));
				curr.setDepth(-offset[0] - 10, -offset[1] / cosValue, 0);
			}
		}	
		// This view rotates after its children.
		super.rotate(angle, x, y, z);
	}

   /**
    * Sets the child's depth offset to the distance between the centers of both views.
    * @param curr	The parent
    * @param child	The child for next translation
    * @return the x and y offsets
    */
	private Float[] computeOffset(GLViewItem curr, GLViewItem child) {
		// Parent 200x100 and child 50x40 give offsets 75 and 30.
		float selfHalfWidth = curr.getWidth()/2;
		float selfHalfHeight = curr.getHeight()/2;
		float childHalfWidth = child.getWidth()/2;
		float childHalfHeight = child.getHeight()/2;
		float offsetX = (selfHalfWidth - childHalfWidth);
		float offsetY = (selfHalfHeight - childHalfHeight);
		child.setDepth(offsetX, offsetY, 0);
		return new Float[]{Float.valueOf(offsetX), Float.valueOf(offsetY)};
	}
	
	@Override
	public void setScale(float scale) {
		// Children are scaled with the same value before this view.
		ArrayList<GLViewItem> chis = getChildrenOf(this);
		if (chis != null && chis.size() > 0) {
			for (GLViewItem curr:chis) {
				curr.setScale(scale);
			}
		}
		super.setScale(scale);
	}
	
	@Override
	public void setNavigable(boolean isNavigable) {
		super.setNavigable(isNavigable);
	}	
	
	@Override
	public void setDepth(float offsetX, float offsetY, float offsetZ) {
		// Children receive the same offsets as this view, before it.
		ArrayList<GLViewItem> chis = getChildrenOf(this);
		if (chis != null && chis.size() > 0) {
			for (GLViewItem curr:chis) {
				curr.setDepth(offsetX, offsetY, offsetZ);
			}
		}
		super.setDepth(offsetX, offsetY, offsetZ);
	}
	
	/**
	 * Same propagation as setDepth, but this view's own depth stays as it is.
	 */
	public void setDepthChildren(float offsetX, float offsetY, float offsetZ) {
		ArrayList<GLViewItem> chis = getChildrenOf(this);
		if (chis != null && chis.size() > 0) {
			for (GLViewItem curr:chis) {
				curr.setDepth(offsetX, offsetY, offsetZ);
			}
		}
	}
	
	/**
	 * Returns the live list for a container, so callers iterate the real children; any other view
	 * gets a new empty list, so the result is never null.
	 */
	private ArrayList<GLViewItem> getChildrenOf(GLViewItem view) {
		ArrayList<GLViewItem> chis = new ArrayList<GLViewItem>();
		if (view instanceof ContainerView) {
			chis = ((ContainerView)view).children;
		}
		return chis;
	}

	/**
	 * Takes the first child in list order that is focusable and visible, without asking which
	 * child holds focus, so list order decides who gets keys.
	 */
	private GLViewItem getFocusedChild() {
		GLViewItem res = null;

		for(int i = 0; i < children.size(); i++) {
			GLViewItem curr = children.get(i);
			if (curr.isFocusable() && curr.isVisible()) {
				res = curr;
				break;
			}
		}

		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		// Three steps, stopping at the first that consumes the key: the child from
		// getFocusedChild, the base class, then D-pad navigation unless keysBlocked.
		boolean consumed = false;
		GLViewItem focusedChild = getFocusedChild();
		if (focusedChild != null) {
			consumed = focusedChild.onKeyDown(keyCode);
		}

		if (!consumed) {
			consumed = super.onKeyDown(keyCode);
		}

		if(!consumed && !keysBlocked ) {
			switch (keyCode) {
			// Direction codes passed to the navigator: 0 left, 1 right, 2 up, 3 down. Any other
			// key stays unconsumed here.
			case KeyEvent.KEYCODE_DPAD_UP:
				consumed = focusNavigator.navigate(2, focusedChild, children);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				consumed = focusNavigator.navigate(3, focusedChild, children);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				consumed = focusNavigator.navigate(0, focusedChild, children);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				consumed = focusNavigator.navigate(1, focusedChild, children);
				break;
			}
		}

		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		// Key-up has no navigation step and ignores keysBlocked.
		boolean consumed = false;
		GLViewItem focusedChild = getFocusedChild();
		if (focusedChild != null) {
			consumed = focusedChild.onKeyUp(keyCode);
		}

		if (!consumed) {
			consumed = super.onKeyUp(keyCode);
		}

		return consumed;
	}

	@Override
	public boolean onKeyLongPress(int keyCode) {
		// Same child-then-base order as onKeyUp, with no navigation step.
		boolean consumed = false;
		GLViewItem focusedChild = getFocusedChild();
		if (focusedChild != null) {
			consumed = focusedChild.onKeyLongPress(keyCode);
		}

		if (!consumed) {
			consumed = super.onKeyLongPress(keyCode);
		}

		return consumed;
	}
	
	public GLViewItem getFocused() {
		return getFocusedChild();
	}
	
	/**
	 * Focus is set through the navigator; the item is not checked against this view's children
	 * here.
	 */
	public void requestFocus(GLViewItem item) {
		focusNavigator.setFocused(item);
	}

	public void clearFocus() {
		// The first focusable visible child is told it lost focus with direction 4, then the
		// navigator's focus is set to null.
		if(getFocusedChild() != null) {
			getFocusedChild().onFocusChanged(4, false);
			focusNavigator.setFocused((GLViewItem) null);
		}
	}
	
	@Override
	public void onFocusChanged(int direction, boolean focused) {
		// On losing focus, the child is told and the navigator cleared before the base class
		// reacts.
		if(!focused && getFocusedChild() != null) {
			getFocusedChild().onFocusChanged(direction, false);
			focusNavigator.setFocused((GLViewItem) null);
		}
		super.onFocusChanged(direction, focused);
		// On gaining focus the navigator picks a child starting from no current one; direction 4,
		// the value clearFocus passes, skips this step.
		if(focused && direction != 4)  
			focusNavigator.navigate(direction, null, children);
	}
	
	/**
	 * Shifts the child so that it keeps its position relative to the parent's center
	 * when the parent is changed by the factors x and y.
	 */
	private void alignPair(GLViewItem parent, GLViewItem child, float x, float y) {
		// shiftY is used only by the raw branch, where it stays 0 when the vertical centers match.
		float shiftY = 0.0f;
		// The branch follows this view's raw flag, not the parent's or the child's.
		if (!isRawPositioned()) {
			float parentCenterX = parent.getWidth() / 2.0f + parent.getX();
			float parentCenterY = parent.getHeight() / 2.0f + parent.getY();
			float childCenterX;
			// A child wider than the parent uses the parent's half-width, so its center is
			// measured from its own left edge as if it were parent-sized.
			if (child.getWidth() > parent.getWidth()) {
				childCenterX = parent.getWidth() / 2.0f + child.getX();
			} else {
				childCenterX = child.getWidth() / 2.0f + child.getX();
			}
			float childCenterY;
			if (child.getHeight() > parent.getHeight()) {
				childCenterY = parent.getHeight() / 2.0f + child.getY();
			} else {
				childCenterY = child.getHeight() / 2.0f + child.getY();
			}
			float shiftX;
			if (parentCenterX == childCenterX) {
				shiftX = 0.0f;
			} else {
				// The shift is the center distance times (factor - 1), negated: parent x 0, width
				// 200 gives center 100, child x 20, width 40 gives center 40, and x = 1.5 gives
				// -(100-40)*0.5 = -30.
				shiftX = -(parentCenterX - childCenterX) * (x - 1.0f);
			}
			float centerShiftY;
			if (parentCenterY == childCenterY) {
				centerShiftY = 0.0f;
			} else {
				centerShiftY = (y - 1.0f) * -(parentCenterY - childCenterY);
			}
			// The shift saved by the last call is taken back first and the new one stored, so
			// repeated calls replace the offset instead of adding up.
			child.setX(child.getX() + shiftX - child.getScaleShiftX());
			child.setY(child.getY() + centerShiftY - child.getScaleShiftY());
			child.setScaleShiftX(shiftX);
			child.setScaleShiftY(centerShiftY);
		} else {
			// Works from base positions and sets absolute values, so no earlier shift has to be
			// undone.
			float parentCenterX = parent.getWidth() / 2.0f + parent.getBaseX();
			float parentHalfHeight = parent.getHeight() / 2.0f;
			float parentCenterY = parent.getBaseY() + parentHalfHeight;
			float childCenterX = child.getWidth() / 2.0f + child.getBaseX();
			float childCenterY = child.getHeight() / 2.0f + child.getBaseY();
			float shiftX;
			if (parentCenterX == childCenterX) {
				shiftX = 0.0f;
			} else {
				shiftX = -(parentCenterX - childCenterX) * (x - 1.0f);
			}
			if (parentCenterY != childCenterY) {
				shiftY = -(parentCenterY - childCenterY) * (y - 1.0f);
			}
			// Container children get the Raw setters so their own children are not laid out again
			// here.
			if (child instanceof ContainerView) {
				((ContainerView) child).setXRaw(shiftX + child.getBaseX());
				((ContainerView) child).setYRaw(shiftY + child.getBaseY());
			} else {
				child.setX(child.getBaseX() + shiftX);
				child.setY(child.getBaseY() + shiftY);
			}
		}
	}
	
	public boolean getKeysBlocked() {
		return keysBlocked;
	}
	
	public void setKeysBlocked(boolean keysBlocked) {
		this.keysBlocked = keysBlocked;
	}

	public ArrayList<GLViewItem> getChildList() {
		return children;
	}
	
	@Override
	public void refresh() {
		// Children refresh before this view.
		ArrayList<GLViewItem> children = getChildrenOf(this);
		if (children != null && children.size() > 0) {
			for (GLViewItem curr:children) {
				curr.refresh();
			}
		}
		super.refresh();
	}
	
	@Override
	public   void recycle() {

		// Children are recycled but stay in the list; removeChild and removeChildAt take a child
		// out before recycling it.
		for(int i = 0; i < children.size(); i++) {
			children.get(i).recycle();
		}	
		
		super.recycle();
	}

	@Override
	public void setLeftOffset(float leftOffset) {
		// Each child gets the same offset as this view, before it.
		for(int i = 0; i < children.size(); i++) {
			children.get(i).setLeftOffset(leftOffset);
		}			
		super.setLeftOffset(leftOffset);
	}
	
	@Override
	public void setScaleY(float scale) {
		// Children take the same y scale before this view.
		for(int i = 0; i < children.size(); i++) {
			children.get(i).setScaleY(scale);
		}			
		super.setScaleY(scale);
	}
	
	@Override
	public void setRotationZ(float rot) {
		// Children take the same z rotation before this view.
		for(int i = 0; i < children.size(); i++) {
			children.get(i).setRotationZ(rot);
		}			
		super.setRotationZ(rot);
	}

	@Override
	public void setVisibility(int visibility) {
		// Visibility is pushed to every child, overwriting any visibility a child set on its own.
		for(int i = 0; i < children.size(); i++) {
			children.get(i).setVisibility(visibility);
		}			
		super.setVisibility(visibility);
	}
	
}
