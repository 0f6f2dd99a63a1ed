/*
 * Shows a paged row of GLViewItem children taken from an EnabledItemSource, keeping a window of
 * visibleCount items that starts at adapter position windowStart. Focus is held as focusIndex, a
 * child index inside the window, and selectedIndex, the matching adapter position windowStart +
 * focusIndex. Setting the adapter builds the first page, and D-pad keys go through
 * installKeyHandler to moveFocusForward or moveFocusBackward. These step focus inside the page or,
 * at a page edge, add the neighbouring page, run a FlingAnimation, drop the items that slid out
 * and notify the focus listeners. Work that touches children is queued on the BaseViewActivity
 * root view's event queue, and while AppState reports open, per-item listeners from createItem or
 * attachAllItems take over from the view-level key handler.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.jalvarix.viewcore.BaseViewActivity;
import com.jalvarix.viewcore.adapter.EnabledItemSource;
import com.jalvarix.viewcore.adapter.ItemSource;
import com.jalvarix.viewcore.animation.FlingAnimation;
import com.jalvarix.viewcore.animation.TweenAnimation;
import com.jalvarix.viewcore.listener.ItemActionListener;
import com.jalvarix.viewcore.listener.SelectionListener;
import com.jalvarix.viewcore.math.AppState;

import java.util.ArrayList;
import java.util.List;

public class FocusListView extends AbstractGridView {
    /**
     * Only LAYOUT_VERTICAL is ever tested in this class; any other mode gets the stacked layout in
     * setEnabledAdapter.
     */
    public static final int LAYOUT_NONE = 0;
    public static final int LAYOUT_HORIZONTAL = 1;
    public static final int LAYOUT_VERTICAL = 2;
    /**
     * Has the same value 1 as LAYOUT_HORIZONTAL, so a mode of 1 matches both constants.
     */
    public static final int LAYOUT_SINGLE = 1;
    /**
     * Extra gap added between neighbouring items in every position calculation, both in the first
     * layout and when pages are added.
     */
    private float spacing;
    /**
     * totalCount is read again from adapter.getCount() at the start of each move, scroll and
     * removal, so it follows the adapter rather than the children.
     */
    private int totalCount , layoutMode;
    private EnabledItemSource adapter;
    /**
     * Page size: the number of children built at first and the number of items shifted by a
     * full-page scroll.
     */
    private int visibleCount = 5;
    private int pending;
    /**
     * Adapter position of child 0; each position reported to listeners is windowStart plus a child
     * index.
     */
    private int windowStart = 0;
    /**
     * Adapter position of the focused item, kept as windowStart + focusIndex after each move.
     */
    private int selectedIndex = 0;
    private int pendingIndex = -1;
    /**
     * Child index of the focused item within the current window; -1 means nothing has been focused
     * yet.
     */
    private int focusIndex = -1;
    /**
     * Child index focused by the previous step, used to decide whether a neighbouring child must
     * be unfocused; -1 means there is none.
     */
    private int lastFocusIndex = -1;
    private int preloadCount;
    private OnItemFocusListener focusListener;
    private PositionListener positionListener;
    private KeyListener keyListener;
    private ItemSetupListener setupListener;
    private ItemActionListener actionListener;
    private ItemSelectionListener itemSelectionListener;
    private List<GLViewItem> recycledItems;
    /**
     * Duration given to each scroll animation, 200 by default.
     */
    private int animDuration = 200;
    /**
     * Left value applied through setLeft to each item added while scrolling or refilling;
     * setEnabledAdapter fills it from the last initial item's getBound().
     */
    private float itemPosition = 0;
    /**
     * Set to true when a right key moves focus and to false when a left key does.
     */
    private boolean wrapped = false;
    /**
     * When false, the right and left keys are consumed without moving. The scroll paths clear it,
     * and within this class only setScrollEnabled sets it back to true.
     */
    private boolean scrollEnabled = true;
    /**
     * Cast to BaseViewActivity by scrollToNext and scrollToPrevious to reach the root view's event
     * queue.
     */
    private Context context;
    @Override
    public void setAdapter(ItemSource adapter) {
        // The cast throws ClassCastException for any source that is not an EnabledItemSource.
        setEnabledAdapter((EnabledItemSource) adapter);
    }
    @Override
    public ItemSource getAdapter() {
        return getEnabledAdapter();
    }
    public void setScrollEnabled(boolean enabled){
        scrollEnabled = enabled;
    }

    /**
     * Read when each animation is created, so a new value applies from the next scroll onward.
     */
    public void setAnimDuration(final int duration) {
        animDuration = duration;
    }

    /**
     * Children already built keep their layout; the mode is read only while building the first
     * page and by the key handler.
     */
    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    public void setSpacing(float space) {
        spacing = space;
    }

    /**
     * Existing children are not rebuilt, so call this before setEnabledAdapter for the first page
     * to use the new size. The recycled list is replaced by a new empty list.
     */
    public void setVisibleCount(int count) {
        visibleCount = count;
        preloadCount = visibleCount + 2;
        recycledItems = new ArrayList<GLViewItem>();
    }

    /**
     * init runs after super so that the view-level selection listener is in place before an
     * adapter is set.
     */
    public FocusListView(Context context, int mode) {
        super(context);
        this.context = context;
        this.layoutMode = mode;
        init();
    }

    /**
     * Only the field changes and no children are rebuilt, so later reported positions are computed
     * from the new start.
     */
    public void setWindowStart(int start) {
        windowStart = start;
    }

    public int getWindowStart() {
        return windowStart;
    }

    /**
     * Installs a view-level selection listener that passes both outcomes on to the inherited
     * selectionListener.
     */
    private void init() {
        recycledItems = new ArrayList<GLViewItem>();
        setupListener = createSetupListener();
        setSelectionListener(new SelectionListener() {
            @Override
            public void onItemSelected(GLViewItem item, boolean selected) {
                if (selected) {
                    if (selectionListener != null)
                        selectionListener.onItemSelected(item, true);
                } else {
                    // Losing selection clears any pending index before the outer listener hears of
                    // it.
                    pendingIndex = -1;
                    if (selectionListener != null)
                        selectionListener.onItemSelected(item, false);
                }
            }
        });
    }

    /**
     * AppState.isOpen is static, so every FocusListView reads the same open flag.
     */
    private boolean isAppOpen () {
        return AppState.isOpen;
    }
    /**
     * Opening gives each current child its own focus and Enter listeners. Closing installs the
     * view-level key handler instead.
     */
    public void setOpen(boolean isOpen) {
        Log.d("tttttt", "isOpen:"+isOpen);
        if(isOpen) {
            AppState.open();
            attachAllItems();
        }else {
            AppState.close();
            installKeyHandler();
        }
    }
    /**
     * Returns null until setEnabledAdapter has been called.
     */
    public EnabledItemSource getEnabledAdapter() {
        if (adapter != null) {
            return adapter;
        }
        return null;
    }
    /**
     * Puts focus back to none at the window start; unlike reset, pendingIndex is left as it is.
     */
    public void resetFocus () {
        focusIndex = -1;
        lastFocusIndex = -1;
        windowStart = 0;
        selectedIndex = 0;
    }
    /**
     * The adapter must be non-null, because getCount() is called on it at once. The first page
     * gets min(visibleCount, totalCount) children; for example, a visibleCount of 5 and 3 adapter
     * items build children for positions 0, 1 and 2. Focus and key listeners are recreated for
     * each new adapter.
     */
    public void setEnabledAdapter(EnabledItemSource adapter) {
        this.adapter = adapter;
        totalCount = adapter.getCount();
        focusListener = createFocusListener();
        keyListener = createKeyListener();
        // Old children are removed before the new page is built so that child indices start again
        // at 0.
        if (children.size() > 0)
            clearItems();
        resetFocus();
        float offsetX = getX();
        // The bound index <= totalCount - 1 means an empty adapter builds no children.
        for (int index = 0; index < visibleCount && index <= totalCount - 1; index++) {
            final GLViewItem item = createItem(index, index, null, this, true);
            if (item != null) {
                // In vertical mode offsetX grows by the width before placement and by height,
                // margin and spacing after it. With width 100, height 40, margin 0 and spacing 10,
                // item 0 lands at getX() + 100 and item 1 at getX() + 250, a step of 150.
                offsetX += item.getWidth();
                if (layoutMode == LAYOUT_VERTICAL) {
                    item.setX(offsetX);
                    item.setY(getY() + item.getOffset());
                    offsetX += item.getHeight() + item.getMargin() + spacing;
                } else {
                    // In every other mode x stays at getX() + margin and y steps by size + spacing
                    // + offset + padding. With offset 5, size 40, spacing 10 and padding 0, index
                    // 2 sits at y = 5 + 55 * 2 = 115.
                    item.setX(getX() + item.getMargin());
                    item.setY(item.getOffset() + (item.getSize() + spacing + item.getOffset() + item.getPadding()) * index);
                }
                // Left with the last built item's bound, which later page additions apply through
                // setLeft.
                itemPosition = item.getBound();
                // addChild is queued on the root view's event queue rather than called directly.
                // An exception while reaching the activity is caught, and that item is then not
                // added.
                try {
                    if (getActivity() != null) {
                        if ((BaseViewActivity) getActivity() != null) {
                            if (((BaseViewActivity) getActivity()).getRootView() != null) {
                                ((BaseViewActivity) getActivity()).getRootView().queueEvent(new Runnable() {
                                    public void run() {
                                        addChild(item);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        // Keep every child within this view's bound
        for (int i = 0 ; i < getChildList().size(); i++) {
            GLViewItem child = getChildAt(i);
            if (child.getBound() > getBound()){
                child.setLeft(getBound());
            }
        }

        // While closed, the view-level key handler drives focus. While open, the forwarding
        // selection listener from init is replaced by one that does nothing, because per-item
        // listeners report focus instead.
        if (isAppOpen() == false) {
            installKeyHandler();
        } else {
            setSelectionListener(new SelectionListener() {
                @Override
                public void onItemSelected(GLViewItem item, boolean selected) {
                }
            });
        }
    }
    /**
     * For the right, left, Enter and vertical up/down keys, actionListener gets the first chance.
     * If it consumes the key, only edge or unfocus notices follow; otherwise the list moves focus
     * itself.
     */
    private void installKeyHandler() {
        setItemActionListener(new ItemActionListener() {

            @Override
            public boolean onItemClick(GLViewItem item, int key) {
                boolean consumed = false;
                if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {

                    if (actionListener != null && actionListener.onItemClick(item, key)) {
                        // Right was consumed by actionListener at the last position: selectedIndex
                        // is clamped, the focused child is unfocused, and the edge is reported.
                        if (selectedIndex >= totalCount - 1) {
                            selectedIndex = totalCount - 1;
                            if (focusListener != null) {
                                focusListener.onItemUnfocused(null, getChildAt(focusIndex), focusIndex, selectedIndex);
                                focusListener.onEdgeReached();
                            }
                        }
                        return true;
                    } else {
                        // Scrolling is switched off, so the key is swallowed without moving focus.
                        if (scrollEnabled == false) {
                            return true;
                        }
                        wrapped = true;
                        moveFocusForward();
                        consumed = true;
                    }
                } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (actionListener != null && actionListener.onItemClick(item, key)) {
                        // Left was consumed by actionListener at the very start of the list: focus
                        // is clamped to child 0 and reported unfocused at position 0.
                        if (focusIndex <= 0 && windowStart == 0) {
                            focusIndex = 0;
                            if (focusListener != null) {
                                focusListener.onItemUnfocused(null, getChildAt(focusIndex), focusIndex, 0);
                            }
                        }
                        return true;
                    } else {
                        if (scrollEnabled == false) {
                            return true;
                        }
                        wrapped = false;
                        moveFocusBackward();
                        consumed = true;
                    }
                } else if (key == KeyEvent.KEYCODE_ENTER) {
                    if (actionListener != null && actionListener.onItemClick(item, key)) {
                        return true;
                    } else {
                        // Enter left to the list reports activation of the focused child with its
                        // adapter position.
                        if (keyListener != null)
                            keyListener.onItemActivated(FocusListView.this, getChildAt(focusIndex), focusIndex, selectedIndex);
                        consumed = true;
                    }
                } else if (layoutMode == LAYOUT_VERTICAL) {
                    // Up and down are handled only in vertical mode. When actionListener takes
                    // them, selectedIndex is recomputed; for example, focusIndex 2 with
                    // windowStart 5 gives 7.
                    if (key == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_DPAD_UP) {
                        if (actionListener != null && actionListener.onItemClick(item, key)) {
                            if (focusIndex >= 0 && focusIndex < totalCount) {
                                selectedIndex = windowStart + focusIndex;
                                if (focusListener != null) {
                                    focusListener.onItemUnfocused(null, getChildAt(focusIndex), focusIndex, selectedIndex);
                                }
                            }
                            return true;
                        }
                    }
                }

                // Keys not handled above return false so they can be handled elsewhere.
                return consumed;
            }

            @Override
            public boolean onItemFocus(GLViewItem item, int key) {
                return false;
            }

            @Override
            public boolean onItemLongClick(GLViewItem item, int key) {
                return false;
            }

        });

    }
    /**
     * With fallback set, the adapter supplies a view for the given position, receiving
     * recycledItem as the view to reuse; without it, recycledItem is used as it is. Listeners are
     * bound only while open. They capture index as a child index and read windowStart when an
     * event fires, so reported positions follow later scrolling.
     */
    private GLViewItem createItem(final int index, final int position, GLViewItem recycledItem, ContainerView parent, boolean fallback) {

        GLViewItem view;

        if (fallback )
            view = adapter.getView(position, recycledItem, parent);
        else
            view = recycledItem;

        if (view != null) {
            if(isAppOpen()){
                view.setSelectionListener(new SelectionListener() {

                    @Override
                    public void onItemSelected(GLViewItem item, boolean selected) {
                        if (selected) {
                            // Selecting an item moves the list's focus to that item's captured
                            // index.
                            focusIndex = index;
                            focusListener.onItemFocused(FocusListView.this, item, index, windowStart + index);
                        } else {
                            focusListener.onItemUnfocused(FocusListView.this, item, index, windowStart + index);
                        }
                    }
                });
                view.setItemActionListener(new ItemActionListener() {

                    @Override
                    public boolean onItemClick(GLViewItem item, int key) {
                        boolean consumed = false;
                        // Only Enter is consumed by the item; other keys return false.
                        if (key == KeyEvent.KEYCODE_ENTER) {
                            if (keyListener != null)
                                keyListener.onItemActivated(FocusListView.this, item, index, windowStart + index);
                            consumed = true;
                        }
                        return consumed;
                    }

                    @Override
                    public boolean onItemFocus(GLViewItem item, int key) {
                        return false;
                    }

                    @Override
                    public boolean onItemLongClick(GLViewItem item, int key) {
                        return false;
                    }

                });
            }
        }
        return view;
    }

    /**
     * Rebinds the same focus and Enter listeners as createItem to each current child, with index
     * taken from the child's present position. It runs after opening and after refreshWindow has
     * shifted children.
     */
    private void attachAllItems() {
        Log.d("tttttt", "0");
        for (int i = 0; i < getChildList().size(); i++) {
            final GLViewItem item = getChildAt(i);
            if(item != null) {
                if (isAppOpen()) {
                    Log.d("tttttt", "1");
                    // A final copy of i is needed for the anonymous listeners to capture it.
                    final int index = i;
                    item.setSelectionListener(new SelectionListener() {

                        @Override
                        public void onItemSelected(GLViewItem item, boolean selected) {
                            if (selected) {
                                focusIndex = index;
                                focusListener.onItemFocused(FocusListView.this, item, index, windowStart + index);
                            } else {
                                focusListener.onItemUnfocused(FocusListView.this, item, index, windowStart + index);
                            }
                        }
                    });
                    item.setItemActionListener(new ItemActionListener() {

                        @Override
                        public boolean onItemClick(GLViewItem item, int key) {
                            boolean consumed = false;
                            if (key == KeyEvent.KEYCODE_ENTER) {
                                if (keyListener != null)
                                    keyListener.onItemActivated(FocusListView.this, item, index, windowStart + index);
                                consumed = true;
                            }
                            return consumed;
                        }

                        @Override
                        public boolean onItemFocus(GLViewItem item, int key) {
                            return false;
                        }

                        @Override
                        public boolean onItemLongClick(GLViewItem item, int key) {
                            return false;
                        }

                    });
                }
            }
        }
    }


    /**
     * At the last position this only clamps and reports the edge; otherwise the step is queued.
     * Paging example with visibleCount 5 and 12 items: from windowStart 0 and focus 4, positions 5
     * to 9 are added and windowStart becomes 5. From focus 4 there, only 2 items remain, so
     * positions 10 and 11 are added, windowStart becomes 7 and focus lands on child 3, which is
     * position 10.
     */
    public void moveFocusForward() {
        if (adapter != null) {
            totalCount = adapter.getCount();
            if (selectedIndex >= totalCount - 1) {
                selectedIndex = totalCount - 1;
                if (focusListener != null)
                    focusListener.onEdgeReached();
            } else {
                // Right and left are swallowed from here on, so a second press cannot start
                // another step while this one is queued.
                scrollEnabled = false;
                ((BaseViewActivity) getActivity()).getRootView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Stepping past the adapter's count reports the edge instead of moving.
                        if (focusIndex + 1 >= totalCount) {
                            Log.d("ddddd", "mFocusIndex:"+focusIndex+"---mTotalCount:"+totalCount);
                            if (focusListener != null)
                                focusListener.onEdgeReached();
                        } else {
                            boolean isUpdateNeed = false;
                            int needCount = 0;
                            Log.d("aaa-onitemselect", "mFocusIndex:"+focusIndex);
                            // When the whole list fits in one page, focus just steps to the next
                            // child and no page is loaded.
                            if (visibleCount >= totalCount){
                                needCount = 0;
                                focusIndex++;
                                isUpdateNeed = false;
                            }else {
                                focusIndex++;
                                // Undoes the step when it would pass the last adapter position.
                                if ( windowStart + focusIndex >= totalCount) {
                                    focusIndex--;
                                    return;
                                }
                                // Focus moved past the last visible item: load the next page
                                if (focusIndex % visibleCount == 0 && focusIndex != 0){
                                    isUpdateNeed = true;
                                    focusIndex = 0;
                                    // A full page is loaded when more than two pages remain from
                                    // windowStart. Otherwise only the remainder is loaded, and
                                    // focus is set so that it lands on the first new item once
                                    // that many items have been dropped from the front.
                                    if (totalCount > windowStart + visibleCount*2) {
                                        needCount = visibleCount ;
                                    }else{
                                        needCount = (int)(totalCount - (windowStart + visibleCount)) ;
                                        focusIndex = visibleCount-needCount;
                                    }
                                }
                            }
                            if (isUpdateNeed) {
                                scrollEnabled = false;
                                // First adapter position past the current page.
                                int startIndex = windowStart + visibleCount;
                                final int count = needCount;
                                for (int i = 0; i < needCount; i++) {
                                    GLViewItem  newItem = createItem(focusIndex, startIndex + i, null, FocusListView.this, true);
                                    if (newItem != null) {
                                        float itemSpace = newItem.getHeight() + newItem.getWidth() + newItem.getMargin() + spacing;
                                        // Each new item is placed after the child before it. If
                                        // that child is missing, the position is computed from the
                                        // view's x.
                                        GLViewItem prevItem = getChildAt(visibleCount - 1 + i);
                                        if (prevItem != null) {
                                            newItem.setX(prevItem.getX() + prevItem.getHeight() + prevItem.getMargin() + spacing);
                                        } else {
                                            float startX = getX();
                                            newItem.setX(startX + itemSpace * (visibleCount + i));
                                        }
                                        newItem.setNavigable(true);
                                        newItem.setY(getY() + newItem.getOffset());
                                        newItem.setLeft(itemPosition);
                                        // New items go straight after the current page, at child
                                        // visibleCount + i.
                                        addChildAt(visibleCount + i, newItem);
                                    }
                                }
                                // Child count becomes the first child of the new window, so the
                                // view slides left by its distance from the view's x. For example,
                                // 5 added items with a 150 step move it by 750.
                                GLViewItem firstItem = getChildAt(count);
                                float deltaX = 0;
                                if (firstItem != null) {
                                    deltaX = firstItem.getX() - getX();
                                }

                                // windowStart moves before the animation starts, so positions
                                // reported during it already use the new window.
                                windowStart += count;
                                FlingAnimation movementAnimation = new FlingAnimation(-deltaX, 0, 0);
                                movementAnimation.setDuration(animDuration);
                                movementAnimation.setView(FocusListView.this);
                                movementAnimation.setActive(true);
                                startAnimation(movementAnimation);
                                movementAnimation.setListener(new TweenAnimation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(TweenAnimation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(TweenAnimation animation) {
                                        // Drop the items that scrolled out at the front
                                        for (int i = 0; i < count; i++) {
                                            // Each removal at 0 shifts the rest forward, so
                                            // repeating it count times drops exactly the items
                                            // that scrolled out.
                                            removeItemAt(0);
                                        }

                                        GLViewItem item = getChildAt(focusIndex);
                                        selectedIndex = windowStart + focusIndex;
                                        if (focusListener != null) {
                                            if (item == null) {
                                                return;
                                            }
                                            focusListener.onItemFocused(null, item, focusIndex, selectedIndex);
                                            // After a partial page the previous child is still on
                                            // screen, so it is unfocused as well.
                                            if (count < visibleCount) {
                                                GLViewItem previousItem = getChildAt(focusIndex - 1);
                                                if (previousItem == null) {
                                                    return;
                                                }
                                                focusListener.onItemUnfocused(null, previousItem, focusIndex - 1, windowStart + focusIndex);
                                            }
                                        }

                                        // 0 signals a forward page change; moveFocusBackward sends
                                        // 1.
                                        if (itemSelectionListener != null) {
                                            itemSelectionListener.onSelectionCleared();
                                            itemSelectionListener.onSelectionChanged(0);
                                        }
                                    }
                                });
                            }

                            // A step inside the page focuses the new child and unfocuses the one
                            // before it, unless no earlier focus was recorded.
                            if (isUpdateNeed == false) {
                                GLViewItem view = getChildAt(focusIndex);
                                selectedIndex = windowStart + focusIndex;
                                if (view != null) {
                                    if (focusListener != null)
                                        focusListener.onItemFocused(null, view, focusIndex, selectedIndex);
                                    if (lastFocusIndex != -1) {
                                        GLViewItem previousItem = getChildAt(focusIndex - 1);
                                        if (focusListener != null ){
                                            if (previousItem == null) {
                                                return;
                                            }
                                            focusListener.onItemUnfocused(null, previousItem, focusIndex - 1, selectedIndex - 1);
                                        }
                                    }
                                    lastFocusIndex = focusIndex;
                                }

                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike moveFocusForward, no edge check runs before queueing. At child 0 of the first page,
     * focus is clamped to 0 with no notification. Example with visibleCount 5: from windowStart 7
     * at focus 0, positions 2 to 6 are added, windowStart becomes 2 and focus lands on child 4,
     * which is position 6. From windowStart 3, only 3 items are added and focus lands on child 2.
     */
    public void moveFocusBackward() {
        if (adapter != null) {
            totalCount = adapter.getCount();
            ((BaseViewActivity) getActivity()).getRootView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    --focusIndex;
                    if (focusIndex < 0 && windowStart == 0) {
                        focusIndex = 0;
                    } else {
                        boolean shouldScroll = false;
                        int needCount = 0;
                        // Cleared here even for a step that stays inside the page, so later left
                        // and right presses are swallowed.
                        scrollEnabled = false;
                        // Focus moved before the first visible item: load the previous page
                        if (focusIndex < 0 ) {
                            shouldScroll = true;
                            int startIndex = windowStart;
                            // A full page is loaded back when at least visibleCount items lie
                            // before the window; otherwise all of them are.
                            if (startIndex >= visibleCount) {
                                needCount =(int) visibleCount;
                            }else {
                                needCount = startIndex;
                            }
                        }
                        if (shouldScroll == true) {
                            scrollEnabled = false;
                            final int count = needCount;
                            if (focusIndex < 0 ){
                                if ( count == visibleCount){
                                    // Focus is set to the last of the added items, the one just
                                    // before the old first child.
                                    focusIndex = visibleCount - 1;
                                }else {
                                    focusIndex = count - 1;
                                }
                            }
                            for (int i = 0; i < count; i++) {
                                // Positions count down from windowStart - 1 and each is inserted
                                // at 0, so the children end up in ascending order.
                                GLViewItem newItem = createItem(focusIndex, windowStart - i - 1, null, FocusListView.this, true);
                                if (newItem != null) {
                                    float itemSpace = newItem.getHeight() + newItem.getWidth() + newItem.getMargin() + spacing;
                                    GLViewItem prevItem = getChildAt(0);
                                    if (prevItem != null) {
                                        // Each new item is placed one item step left of the
                                        // current first child.
                                        newItem.setX(prevItem.getX() - itemSpace);
                                    } else {
                                        float startX = getX();
                                        newItem.setX(startX - itemSpace * (i + 1));
                                    }
                                    newItem.setY(getY() + newItem.getOffset());
                                    newItem.setNavigable(true);
                                    newItem.setLeft(itemPosition);
                                    addChildAt(0, newItem);
                                }
                            }

                            GLViewItem firstItem = getChildAt(0);
                            float deltaX = 0;
                            if (firstItem != null) {
                                // deltaX is positive here, so the view slides right until the new
                                // first child sits at the view's x.
                                deltaX = getX() - firstItem.getX();
                            }

                            windowStart -= count;
                            FlingAnimation movementAnimation = new FlingAnimation(deltaX, 0, 0);
                            movementAnimation.setDuration(animDuration);
                            movementAnimation.setView(FocusListView.this);
                            movementAnimation.setActive(true);
                            startAnimation(movementAnimation);
                            final int shift = count;
                            movementAnimation.setListener(new TweenAnimation.AnimationListener() {

                                @Override
                                public void onAnimationStart(TweenAnimation animation) {
                                }

                                @Override
                                public void onAnimationEnd(TweenAnimation animation) {
                                    // Drop the items that scrolled out at the end
                                    for (int i = 0; i < shift; i++){
                                        // Each removal takes the last child, dropping the items
                                        // that scrolled out at the far end.
                                        removeItemAt(children.size() - 1);
                                    }
                                    GLViewItem item = getChildAt(focusIndex);
                                    if (item != null) {
                                        selectedIndex = windowStart + focusIndex;
                                        if (focusListener != null) {
                                            focusListener.onItemFocused(null, item, focusIndex, selectedIndex);
                                            // After a partial page the child to the right of focus
                                            // is still on screen, so it is unfocused.
                                            if (shift < visibleCount) {
                                                GLViewItem nextItem = getChildAt(focusIndex+1);
                                                if (nextItem == null) {
                                                    return;
                                                }
                                                focusListener.onItemUnfocused(null, nextItem, focusIndex+1, windowStart + focusIndex + 1);
                                            }
                                        }

                                        if (itemSelectionListener != null) {
                                            itemSelectionListener.onSelectionCleared();
                                            itemSelectionListener.onSelectionChanged(1);
                                        }
                                        // Recorded as the last of the added items.
                                        lastFocusIndex = shift - 1;
                                    }

                                }
                            });
                        }

                        if (shouldScroll == false) {
                            // A step inside the page focuses the new child and unfocuses the one
                            // to its right when lastFocusIndex is above 0.
                            GLViewItem view = getChildAt(focusIndex);
                            selectedIndex = windowStart + focusIndex;
                            if (view != null) {
                                if (focusListener != null) {
                                    Log.d("aaa-onitemselect---5", "mfocusIndex:"+focusIndex);
                                        focusListener.onItemFocused(null, view, focusIndex, selectedIndex);
                                    }
                                if (lastFocusIndex > 0) {
                                    GLViewItem nextItem = getChildAt(focusIndex + 1);
                                    if (focusListener != null) {
                                        if (nextItem == null) {
                                            return;
                                        }
                                        focusListener.onItemUnfocused(null, nextItem, focusIndex + 1, windowStart + focusIndex + 1);
                                    }
                                }
                                lastFocusIndex = focusIndex;
                            }
                        }
                    }
                }
            });
        }
    }

    public void setItemSelectionListener(ItemSelectionListener listener) {
        itemSelectionListener = listener;
    }

    /**
     * Scrolls a page forward without changing focus, using the same page-size rule as
     * moveFocusForward. With 12 items, visibleCount 5 and windowStart 5, 12 is not above 15, so 2
     * items are added.
     */
    public void scrollToNext(final PositionListener listener) {
        ((BaseViewActivity) context).getRootView().queueEvent(new Runnable() {
            @Override
            public void run() {

                if (adapter != null) {
                    totalCount = adapter.getCount();
                    int needCount = 0;
                    if (totalCount > windowStart + visibleCount*2){
                        needCount = (int)visibleCount;
                    }else{
                        // When the window already reaches the end, needCount is 0, so nothing is
                        // added. The view is still animated by the distance of child[needCount].
                        needCount = Math.max(0, (int)(totalCount - (windowStart + visibleCount)));
                    }
                    int startIndex = windowStart + needCount;
                    for (int i = 0; i < needCount; i++) {
                        int selectedPosition = 0;
                        if (needCount < visibleCount) {
                            // On a partial page the new items take adapter positions windowStart +
                            // visibleCount onward. For example, needCount 2 and windowStart 5 give
                            // startIndex 7, and selectedPosition values 3 and 4 give positions 10
                            // and 11.
                            selectedPosition = (int)(visibleCount - needCount) + i;
                        }else {
                            selectedPosition = i;
                        }
                        GLViewItem newItem = createItem( selectedPosition, startIndex + selectedPosition, null, FocusListView.this, true);
                        float itemSpace = newItem.getHeight() + newItem.getWidth() + newItem.getMargin() + spacing;
                        GLViewItem prevItem = getChildAt(visibleCount - 1 + i);
                        if (prevItem != null) {
                            newItem.setX(prevItem.getX() + prevItem.getHeight() + prevItem.getMargin() + spacing);
                        } else {
                            float startX = getX();
                            newItem.setX(startX + itemSpace * (visibleCount + i));
                        }
                        newItem.setNavigable(true);
                        newItem.setY(getY() + newItem.getOffset());
                        newItem.setLeft(itemPosition);
                        addChildAt(visibleCount + i, newItem);
                    }

                    // Child needCount becomes the new first child. Its distance from the view's x
                    // sets how far the view slides left.
                    GLViewItem firstItem = getChildAt(needCount);
                    float deltaX = 0;
                    if (firstItem != null) {
                        deltaX = firstItem.getX() - getX();
                    }

                    windowStart += needCount;
                    FlingAnimation movementAnimation = new FlingAnimation(-deltaX, 0, 0);
                    movementAnimation.setDuration(animDuration);
                    movementAnimation.setView(FocusListView.this);
                    movementAnimation.setActive(true);
                    startAnimation(movementAnimation);
                    final int shiftCopy = needCount;
                    movementAnimation.setListener(new TweenAnimation.AnimationListener() {

                        @Override
                        public void onAnimationStart(TweenAnimation animation) {
                        }

                        @Override
                        public void onAnimationEnd(TweenAnimation animation) {
                            // Drops from the front the items that scrolled out.
                            for (int i = 0; i < shiftCopy; i++)

                                removeItemAt(0);

                            // A partial page shifts the indices of the kept items, so rebind them
                            if (shiftCopy < visibleCount) {
                                for (int i = 0; i < visibleCount; i++) {
                                    GLViewItem myView = getChildAt(i);
                                    // With fallback off, the existing view is kept and, only while
                                    // open, its listeners are rebound to the child index it now
                                    // holds.
                                    createItem( i, windowStart + i, myView, FocusListView.this, false);
                                }
                            }

                            // Clamps each child's bound to the view's bound, as in
                            // setEnabledAdapter.
                            for (int i = 0 ; i < getChildList().size(); i++) {
                                GLViewItem child = getChildAt(i);
                                if (child.getBound() > getBound()){
                                    child.setLeft(getBound());
                                }
                            }

                            if (listener != null) {
                                // Reports the new window start once the animation has ended.
                                listener.onPositionChanged(windowStart);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * At the start of the list this sets windowStart to 0 and returns without calling the
     * listener. Otherwise it loads up to a page of earlier items, as moveFocusBackward does,
     * without moving focus.
     */
    public void scrollToPrevious(final PositionListener listener) {
        ((BaseViewActivity) context).getRootView().queueEvent(new Runnable() {
            @Override
            public void run() {
                int needCount = 0;
                int startIndex = windowStart;
                if (adapter != null) {
                    totalCount = adapter.getCount();
                    if (startIndex <= 0 ) {
                        windowStart = 0;
                        return;
                    }else if ( startIndex >= visibleCount){
                        needCount = (int)visibleCount;
                    }else {
                        needCount = startIndex;
                    }

                    for (int i = 0; i < needCount; i++) {
                        // Items are built from startIndex - 1 downward, and each is inserted at 0,
                        // so the final order is ascending.
                        GLViewItem newItem = createItem( visibleCount - i - 1, startIndex - i - 1, null, FocusListView.this, true);
                        float itemSpace = newItem.getHeight() + newItem.getWidth() + newItem.getMargin() + spacing;
                        GLViewItem prevItem = getChildAt(0);
                        if (prevItem != null) {
                            newItem.setX(prevItem.getX() - itemSpace);
                        } else {
                            float startX = getX();
                            newItem.setX(startX - itemSpace * (i + 1));
                        }
                        newItem.setY(getY() + newItem.getOffset());
                        newItem.setNavigable(true);

                        newItem.setLeft(itemPosition);
                        addChildAt(0, newItem);
                    }

                    GLViewItem firstItem = getChildAt(0);
                    float deltaX = 0;
                    if (firstItem != null) {
                        // Positive distance, so the view slides right until the new first child is
                        // at the view's x.
                        deltaX = getX() - firstItem.getX();
                    }

                    windowStart -= needCount;
                    FlingAnimation movementAnimation = new FlingAnimation(deltaX, 0, 0);
                    movementAnimation.setDuration(animDuration);
                    movementAnimation.setView(FocusListView.this);
                    movementAnimation.setActive(true);
                    startAnimation(movementAnimation);
                    final int shiftCopy = needCount;
                    movementAnimation.setListener(new TweenAnimation.AnimationListener() {

                        @Override
                        public void onAnimationStart(TweenAnimation animation) {
                        }

                        @Override
                        public void onAnimationEnd(TweenAnimation animation) {
                            // Drops from the end the items that scrolled out.
                            for (int i = 0; i < shiftCopy; i++)
                                removeItemAt(children.size() - 1);
                            // On a partial page, kept children are rebound to their new child
                            // indices, as in scrollToNext.
                            if (shiftCopy < visibleCount) {
                                for (int i = 0; i < visibleCount; i++) {
                                    GLViewItem myView = getChildAt(i);
                                    createItem( i, windowStart + i, myView, FocusListView.this, false);
                                }
                            }

                            for (int i = 0 ; i < getChildList().size(); i++) {
                                GLViewItem child = getChildAt(i);
                                if (child.getBound() > getBound()){
                                    child.setLeft(getBound());
                                }
                            }

                            if (listener != null) {
                                listener.onPositionChanged(windowStart);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public BaseView getParentView() {
        // Returns null, so this list reports no parent view.
        return null;
    }

    @Override
    public void clearItems() {
        // Does nothing until an adapter has been set. After that it empties the recycled list and
        // removes the children through the superclass.
        if (adapter != null) {
            for (int i = 0; i < totalCount; i++) {
            }
            recycledItems.clear();
            super.clearItems();
        }
    }

    /**
     * Storing the listener also runs refreshWindow, which removes the focused item from the
     * adapter.
     */
    public void setIndexListener(OnIndexChangedListener listener){
        indexListener = listener;
        refreshWindow();
    }


    // Removes the focused item and fills the gap from the next or previous item
    public void refreshWindow() {
        ((BaseViewActivity) getActivity()).getRootView().queueEvent(new Runnable() {
            @Override
            public void run() {

                // The adapter position of the focused item is taken before windowStart can change
                // below.
                int removeIndex = windowStart + focusIndex;
                // More items exist past the page, so the next one is appended and the focused
                // child is removed. For example, with windowStart 5, visibleCount 5, 12 items and
                // focus 2, position 10 is added, position 7 is removed and the window shows 5, 6,
                // 8, 9, 10.
                if (windowStart + visibleCount < totalCount) {
                    GLViewItem newItem = createItem(focusIndex,  windowStart + visibleCount, null, FocusListView.this, true);
                    float itemSpace = newItem.getHeight() + newItem.getWidth() + newItem.getMargin() + spacing;
                    GLViewItem prevItem = getChildAt(visibleCount - 1);
                    if (prevItem != null && newItem != null) {
                        newItem.setX(prevItem.getX() + itemSpace);
                        newItem.setNavigable(true);
                        newItem.setY(getY() + newItem.getOffset());
                        newItem.setLeft(itemPosition);
                        addChildAt( visibleCount, newItem);
                        removeChildAt(focusIndex);
                        // Children from the removed slot to the end of the page move left by one
                        // item step to close the gap.
                        for (int i = focusIndex; i < visibleCount; i++) {
                            GLViewItem item = getChildAt(i);
                            item.setX(item.getX() - itemSpace);
                        }

                        adapter.removeItem(removeIndex);
                        totalCount = adapter.getCount();

                    }
                } else {
                    GLViewItem firstItem = getChildAt(0);
                    float itemSpace = firstItem.getHeight() + firstItem.getWidth() + firstItem.getMargin() + spacing;
                    // Used when the whole list fits in the page or the window is at the start.
                    // Here focusIndex serves as the adapter position, which equals removeIndex
                    // when windowStart is 0. If focus was on the last item it moves back one; for
                    // example, 3 items with focus 2 leave focus 1.
                    if (totalCount < visibleCount || windowStart == 0) {
                        removeChildAt(focusIndex);
                        adapter.removeItem(focusIndex);
                        totalCount = adapter.getCount();
                        for (int i = focusIndex; i < totalCount; i++) {
                            GLViewItem item = getChildAt(i);
                            item.setX(item.getX() - itemSpace);
                        }
                        if (focusIndex == totalCount) {
                            focusIndex = totalCount - 1;
                        }
                    } else {
                        // The window is at the end with items before it, so the window start moves
                        // back one and the earlier item is prepended. For example, with
                        // windowStart 7, 12 items and focus 2 (position 9), position 6 is added, 9
                        // is removed and the window shows 6, 7, 8, 10, 11.
                        windowStart = windowStart - 1;
                        GLViewItem newItem = createItem(focusIndex,  windowStart , null, FocusListView.this, true);
                        if (firstItem != null && newItem != null) {
                            newItem.setX(firstItem.getX() - itemSpace);
                            newItem.setY(getY() + newItem.getOffset());
                            newItem.setNavigable(true);
                            newItem.setLeft(itemPosition);
                            addChildAt(0, newItem);
                            // After prepending, the focused child sits one place later, at
                            // focusIndex + 1.
                            removeChildAt(focusIndex + 1);
                            // Children up to the focus slot move right by one item step to close
                            // the gap.
                            for (int i = focusIndex; i >= 0; i--) {
                                GLViewItem item = getChildAt(i);
                                item.setX(item.getX() + itemSpace);
                            }
                            adapter.removeItem(removeIndex);
                            totalCount = adapter.getCount();

                        }

                    }
                }

                // Recomputed because either windowStart or the item under focusIndex may have
                // changed.
                selectedIndex = windowStart + focusIndex;
                if (indexListener != null) {
                    indexListener.onIndexChanged(focusIndex, selectedIndex);
                }
                // While open, child indices have shifted, so per-item listeners are rebound. While
                // closed, the item now under focusIndex is reported focused.
                if (isAppOpen()) {
                    attachAllItems();
                }else {
                    GLViewItem view = getChildAt(focusIndex);
                    if (view != null) {
                        if (focusListener != null)
                            focusListener.onItemFocused(null, view, focusIndex, selectedIndex);
                    }
                }
            }
        });
    }

    public void reapplyFocus() {
        // Sends the stored focus index through focusItem again, so an index of -1 goes through the
        // reset path there.
        focusItem(focusIndex);
    }

    /**
     * Does nothing while open. A negative index clears focus and calls moveFocusForward, which
     * focuses child 0 of the current window; with an empty adapter it reports the edge instead. An
     * index of totalCount or more is ignored.
     */
    public void focusItem(int index) {
        if (isAppOpen() == false) {
            if (index < 0) {
                focusIndex = -1;
                lastFocusIndex = -1;
                selectedIndex = -1;
                moveFocusForward();
            } else if (index < totalCount) {
                focusIndex = index;
                if (focusListener != null) {
                    GLViewItem view = getChildAt(focusIndex);
                    if (view != null) {
                        focusListener.onItemFocused(null, view, focusIndex, windowStart + focusIndex);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while open or when there is no valid focus; otherwise the focused child is
     * reported unfocused at its adapter position.
     */
    public void unfocusItem() {
        if (isAppOpen() == false) {
            if (focusIndex >= 0 && focusIndex < totalCount) {
                if (focusListener != null) {
                    GLViewItem view = getChildAt(focusIndex);
                    if (view != null) {
                        focusListener.onItemUnfocused(null, view, focusIndex, windowStart + focusIndex);
                    }
                }
            }
        }
    }

    /**
     * Unlike reset, this puts focus on child 0 rather than -1 and leaves selectedIndex unchanged.
     */
    public void resetPosition() {
        focusIndex = 0;
        windowStart = 0;
    }

    /**
     * Same as resetFocus, plus clearing pendingIndex.
     */
    public void reset() {
        windowStart = 0;
        selectedIndex = 0;
        pendingIndex = -1;
        focusIndex = -1;
        lastFocusIndex = -1;
    }

    /**
     * True when the last horizontal move driven by the key handler was to the right.
     */
    public boolean isWrapped() {
        return this.wrapped;
    }

    public int getFocusIndex() {
        return this.focusIndex;
    }

    /**
     * Returns windowStart, the same value as getWindowStart.
     */
    public int getScrollOffset() {
        return this.windowStart;
    }

    /**
     * Collects the first min(visibleCount, totalCount) children.
     */
    public List<GLViewItem> getVisibleItems() {
        List<GLViewItem> items = new ArrayList<GLViewItem>();
        for (int i = 0; i < visibleCount && i < totalCount; i++) {
            items.add(getChildAt(i));
        }
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    public ItemActionListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ItemActionListener mActionListener) {
        this.actionListener = mActionListener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isLast() {
        // Compares the adapter position of the focus with the last position in the adapter.
        return selectedIndex == totalCount - 1;
    }

    public void setItemPosition (float itemPosition) {
        // Applies only to items added after this call.
        this.itemPosition = itemPosition;
    }

    /**
     * Asks the adapter to refresh each child in place, passing the child as the view to reuse. The
     * view the adapter returns is not used.
     */
    public void notifyItems() {
        List<GLViewItem> items = getChildren();
        if (adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                // The child index i is offset by windowStart to give the adapter position.
                adapter.getView(windowStart + i, items.get(i), this);
            }
        }
    }

    /**
     * Called with the new windowStart once scrollToNext or scrollToPrevious finishes its
     * animation.
     */
    public interface PositionListener {
        void onPositionChanged(int position);
    }

    /**
     * After a page animation in moveFocusForward or moveFocusBackward, onSelectionCleared runs
     * first, then onSelectionChanged with 0 for forward or 1 for backward.
     */
    public interface ItemSelectionListener {
        void onSelectionChanged(int relativePosition);

        void onSelectionCleared();
    }
}
