/*
 * Event object whose int type selects the action, CLOSE_CHAT or UPDATE_TYPE; other values are not
 * rejected.
 */
package com.tallario.event;

/**
 * Posted to close the chat or to update the message lists.
 */
public class MessageEvent {
    public static final int CLOSE_CHAT = 1;
    public static final int UPDATE_TYPE = 2;

    public int type;

    public MessageEvent(int type) {
        this.type = type;
    }
}
