package com.tallario.event;

public class LoginStateEvent {
    public static final int TYPE_LOGIN = 1;

    public int type;

    public LoginStateEvent(int type) {
        this.type = type;
    }
}
