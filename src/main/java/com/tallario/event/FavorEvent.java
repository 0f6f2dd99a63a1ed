/*
 * Event object with an item id and an int type; the constructor leaves position at zero, so it
 * must be set separately.
 */
package com.tallario.event;

/**
 * Posted when a favourite or a follow changes, with the item's id.
 */
public class FavorEvent {
    public String id;
    public int type;
    public int position;

    public FavorEvent(String id, int type) {
        this.id = id;
        this.type = type;
    }
}
