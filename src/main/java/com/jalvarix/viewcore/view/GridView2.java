/*
 * Lays out adapter items as a grid of absolutely positioned children, rows by columns, starting at
 * an adapter offset. setAdapter caches the item count and the focus and key listeners, then calls
 * layoutItems. layoutItems builds a view for each slot, positions it from the grid origin plus
 * item size and spacing, attaches it on the GL thread and wires callbacks that report the slot
 * index. appendItem, insertItem and removeItem keep itemCount and rows in step with the adapter
 * and move items into their new slots, so columns must be non-zero before they run.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;

import com.jalvarix.viewcore.BaseViewActivity;
import com.jalvarix.viewcore.adapter.EnabledItemSource;
import com.jalvarix.viewcore.adapter.ItemSource;
import com.jalvarix.viewcore.listener.ItemActionListener;
import com.jalvarix.viewcore.listener.SelectionListener;

public class GridView2 extends AbstractGridView {

	private int columns = 0;
	private int rows = 0;
	private int offset = 0;
	private int extraOffset = 0;

	private float rowSpacing = 0.0f;
	private float columnSpacing = 0.0f;

	/**
	 * -1 disables the cap; otherwise adapter indices up to and including maxCount are laid out.
	 */
	private int maxCount = -1;
	/**
	 * Cached adapter count, kept in step by setAdapter, appendItem, insertItem and removeItem.
	 */
	private int itemCount = 0;

	private GLViewItem firstItem;

	private int lastSelected = 0;

	private EnabledItemSource adapter;
	
	private GLViewItem template;
	
	private OnItemFocusListener selectionListener;
	private KeyListener keyListener;

	/**
	 * The cast throws ClassCastException for any source that is not an EnabledItemSource.
	 */
	@Override
	public void setAdapter(ItemSource adapter) { setAdapter((EnabledItemSource) adapter); };
	
	@Override
	public ItemSource getAdapter() { return getViewAdapter(); };

	public GridView2(Context context) { super(context); }
	public GridView2(Context context, int numRows, int numColumns) {
		super(context);
		this.columns = numColumns;
		this.rows = numRows;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setRowSpacing(float rowSpacing) {
		this.rowSpacing = rowSpacing;
	}
	
	public void setColumnSpacing(float columnSpacing) {
		this.columnSpacing = columnSpacing;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() { return offset; }
	
	@Override
	public void addChild(GLViewItem item) {
		super.addChild(item);
	}
	
	@Override
	public void addChildAt(int position, GLViewItem item) {
		super.addChildAt(position, item);
	}

	public EnabledItemSource getViewAdapter() {
		EnabledItemSource adapter = null;
		if (this.adapter != null) {
			adapter = this.adapter;
		}
		return adapter;
	}
	
	/**
	 * The adapter must be non-null. The item callbacks read these listener fields when they fire,
	 * so a listener set later takes effect only after setAdapter runs again.
	 */
	public void setAdapter(EnabledItemSource adapter) {
		this.adapter = adapter;
		itemCount = adapter.getCount();
		selectionListener = getOnItemFocusListener();
		keyListener = getKeyListener();
		layoutItems(offset);
	}
	
	/**
	 * The local counter is the adapter index and starts at offset, while index below is the grid
	 * slot; e.g. with offset 6 and 3 columns, the item in row 0 column 1 comes from adapter index
	 * 7 but reports index 1.
	 */
	public void layoutItems(int offset) {
		if(adapter != null) {
			int itemCount = offset;
			for(int ii = 0; ii < rows; ii++) {
				for(int jj = 0; jj < columns; jj++) {
					// The break leaves only the column loop, but each later row breaks at once
					// too, so filling stops at the first missing item; e.g. 5 items in 2 rows of 3
					// leave row 1 column 2 empty.
					if ( (itemCount > maxCount && maxCount != -1 ) || itemCount > this.itemCount -1 ) {
						break;
					}	
					final GLViewItem item = adapter.getView(itemCount, template, null);
					// firstItem is the item in row 0 column 0, which requestFocusFirst later
					// focuses.
					if(jj == 0 && ii == 0) { firstItem = item; }
					// Slots assume equal item sizes: with width 100 and spacing 10, column 2
					// starts at getX() + 220.
					item.setX(getX() + item.getWidth() * jj + columnSpacing * jj);
					item.setY(getY() + item.getHeight() * ii + rowSpacing * ii);
					item.setId("gridview_" + itemCount);
					// children are attached on the GL thread
					((BaseViewActivity) getContext()).getGLView().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							addChild(item);
						}
					});
					final int index = (columns * ii) + jj;
					item.setSelectionListener(new SelectionListener() {
						
						@Override
						public void onItemSelected(GLViewItem item, boolean on) {
							if(selectionListener != null) {
								if(on) {
									selectionListener.onItemFocused(null, item, index, index);
								} else {
									selectionListener.onItemUnfocused(null, item, index, index);
								}
							}
						}
					});
					
					item.setItemActionListener(new ItemActionListener() {
						
						@Override
						public boolean onItemLongClick(GLViewItem item, int key) {
							return false;
						}
						
						@Override
						public boolean onItemFocus(GLViewItem item, int key) {
							return false;
						}
						
						@Override
						public boolean onItemClick(GLViewItem item, int key) {
							if(keyListener != null) {
								// Only key code 66 forwards the click, but any click while a key
								// listener exists records the slot as lastSelected.
								if(key == 66) {
									keyListener.onItemClick(null, item, index, index);
								}
								lastSelected = index;
							}
							return false;
						}
					});
					
					itemCount++;
				}
			}
		}
	}

	@Override
	public BaseView getOverlay() {
		return null;
	}

	public GLViewItem getItem(int position) {
		if(adapter != null) {
		}
		return null;
	}

	public int getItemCount() {
		return adapter != null ? adapter.getCount() : 0;
	}
	
	@Override
	public void removeItem(int position) {
		// The guard uses the cached count; rows is then recomputed from the reduced count, e.g. 7
		// items in 3 columns leave 6 items and 2 rows.
		if(adapter != null && position < itemCount) {
			--itemCount;
			adapter.removeItem(position);
			rows = (int) Math.ceil((float) itemCount / columns);
			
			// Reflow starts at the removed position's slot, e.g. position 4 in 3 columns gives row
			// 1 column 1, and each later item moves back one slot; jj resets to 0 only from the
			// next row on.
			int ii = (int) Math.ceil((float) (position + 1) / columns) - 1;
			int jj = position % columns;
			
			int pos = position;
			
			for(; ii < rows; ii++) {
				if(ii > ((int) Math.ceil((float) (position + 1) / columns) - 1)) { jj = 0; }
				for(; jj < columns; jj++) {
					if ( (pos > maxCount && maxCount != -1 ) || pos > this.itemCount -1 ) {
						break;
					}
					
					// Positions include the grid's own x and y, as in layoutItems.
					final GLViewItem item = getItem(pos);
					item.setX(getX() + item.getWidth() * jj + columnSpacing * jj);
					item.setY(getY() + item.getHeight() * ii + rowSpacing * ii);
					pos++;
				}
				
			}
		}
	}
	
	public void appendItem(GLViewItem item) {
		if(adapter != null) {
			++itemCount;
			// The adapter must already hold the new entry, since its last index is bound to the
			// item.
			adapter.bindView(adapter.getCount() - 1, item);			
			// rows holds the row count, so the appended item sits in row rows - 1, e.g. 7 items in
			// 3 columns gives row 2.
			rows = (int) Math.ceil((double) itemCount / columns);
			// Column of the new last item: 7 items in 3 columns gives column 0.
			int ii = (itemCount - 1) % columns;
			item.setX(item.getWidth() * ii + columnSpacing * ii);
			item.setY(item.getHeight() * (rows - 1) + rowSpacing * (rows - 1));
			item.setId("gridview_" + itemCount);
			addChild(item);
		}
	}
	
	public void insertItem(GLViewItem item, int position) {
		if(adapter != null) {
			++itemCount;
			adapter.bindView(position, item);
			rows = (int) Math.ceil((double) itemCount / columns);
			
			// Reflow begins at the inserted slot, e.g. position 5 in 3 columns is row 1 column 2,
			// and every slot is sized from the inserted item, so items are assumed equal in size.
			int ii = position / columns;
			int jj = position % columns;
			
			int pos = position;
			for(; ii < rows; ii++) {
				if(ii > ((int) Math.ceil((double) position / columns) - 1)) { jj = 0; }
				for(; jj < columns; jj++) {
					if ( (pos > maxCount && maxCount != -1 ) || pos > this.itemCount -1 ) {
						break;
					}
					
					final GLViewItem jitem = getItem(pos);
					jitem.setX(item.getWidth() * jj + columnSpacing * jj);
					jitem.setY(item.getHeight() * ii + rowSpacing * ii);
					pos++;
				}
			}
			
			insertChild(item, position);
		}
	}
	
	public int getLastSelected () { return lastSelected; }	
	
	public void requestFocusFirst () {
		if(firstItem != null) {
			firstItem.requestFocus();
		}
	}
	
	public int getColumns () { return columns; }
}
