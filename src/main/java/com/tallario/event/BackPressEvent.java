/*
 * A plain event object whose only data is the int type its receivers filter on.
 */
package com.tallario.event;

/**
 * Tells the pages that listen to reload, by type; the author zone posts it when left with the back key.
 */
public class BackPressEvent {
    public int type;

    public BackPressEvent(int type) {
        this.type = type;
    }
}
