package com.tallario.event;

public class LoginFailedEvent {
    public int type;

    public LoginFailedEvent(int type) {
        this.type = type;
    }
}
