/*
 * Event object carrying a new selection count and an int type, both public and mutable.
 */
package com.tallario.event;

/**
 * Posted when the number of chosen items changes.
 */
public class SelectCountEvent {
    public int count;
    public int type;

    public SelectCountEvent(int count, int type) {
        this.count = count;
        this.type = type;
    }
}
