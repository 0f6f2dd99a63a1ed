/*
 * Fans out gyroscope on/off changes to every registered listener through one shared notifier,
 * calling them in the order they were added. Also turns a head-control click into an item
 * selection on a focus list.
 */
package com.jalvarix.sdk.settings;

import com.jalvarix.sdk.common.App;
import com.jalvarix.viewcore.view.AbstractGridView;
import com.jalvarix.viewcore.view.FocusListView;
import com.jalvarix.viewcore.view.GLViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 功  能：陀螺仪状态变化通知
 */
public class GroyNotifier {
    private static GroyNotifier instance;
    /**
     * Holds each listener at most once. Listeners must not add or remove listeners inside
     * onGroyNotify, because the for-each loop over this ArrayList would then throw
     * ConcurrentModificationException.
     */
    private List<GroyNotifyListener> listeners = new ArrayList<>();

    private GroyNotifier() {
    }

    public static GroyNotifier getInstance() {
        if (instance == null) {
            instance = new GroyNotifier();
        }
        return instance;
    }

    public void notifyGroyChanged(boolean open) {
        if (listeners != null && listeners.size() > 0) {
            for (GroyNotifyListener listener : listeners) {
                if (listener != null) {
                    listener.onGroyNotify(open);
                }
            }
        }
    }

    public void addListener(GroyNotifyListener listener) {
        // Null, and a listener already in the list by equals, are ignored, so adding the same
        // listener twice still gives a single callback.
        if (listeners != null && listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GroyNotifyListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    public interface GroyNotifyListener {
        public void onGroyNotify(boolean openGroy);
    }

    /**
     * 处理头控点击
     *
     * @param listView
     * @param listener
     */
    public static void dispatchHeadControlClick(FocusListView listView, AbstractGridView.OnItemFocusListener listener) {
        // Acts only when head control is saved as on; otherwise the click is dropped.
        if (GlassesSettings.getInstance(App.getContext()).isHeadControl()) {
            int index = listView.getSelectedIndex();
            int itemCount = listView.getItemCount();
            // A negative selected index, or one at or past the item count, does nothing.
            if (index >= 0 && index < itemCount) {
                if (listener != null) {
                    // The view argument is passed as null, and the last argument adds the list's
                    // start index. For example, with start index 10 and selected index 2 the
                    // listener gets 2 and position 12.
                    GLViewItem item = listView.getItem(index);
                    if (item != null)
                        listener.onItemSelected(null, item, index, listView.getStartIndex() + index);
                }
            }
        }
    }
}
