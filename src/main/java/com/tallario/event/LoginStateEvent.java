/*
 * Event object holding an int type, with TYPE_LOGIN the only constant defined.
 */
package com.tallario.event;

/**
 * Posted when the user logs in.
 */
public class LoginStateEvent {
    public static final int TYPE_LOGIN = 1;

    public int type;

    public LoginStateEvent(int type) {
        this.type = type;
    }
}
