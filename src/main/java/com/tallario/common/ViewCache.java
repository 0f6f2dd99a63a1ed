/*
 * Caches findViewById results in a SparseArray stored as the layout's tag, so repeated lookups of
 * an id skip the view-tree search. The layout's tag must not be used for anything else.
 */
package com.tallario.common;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {

    public static <T extends View> T findCachedView(final View layout, final int id) {

        @SuppressWarnings("unchecked")
        SparseArray<View> views = (SparseArray<View>) layout.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            layout.setTag(views);
        }

        View child = views.get(id);
        // A lookup that found nothing is stored as null, so the next call for that id searches
        // again.
        if (child == null) {
            child = layout.findViewById(id);
            views.put(id, child);
        }

        return (T) child;
    }
}
