/*
 * A plain event object holding only the int type that receivers check.
 */
package com.tallario.event;

/**
 * Posted when a login fails or the user leaves a page that needs one.
 */
public class LoginFailedEvent {
    public int type;

    public LoginFailedEvent(int type) {
        this.type = type;
    }
}
