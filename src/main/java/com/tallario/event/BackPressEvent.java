package com.tallario.event;

public class BackPressEvent {
    public int type;

    public BackPressEvent(int type) {
        this.type = type;
    }
}
