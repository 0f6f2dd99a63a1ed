package com.tallario.event;

public class FavorEvent {
    public String id;
    public int type;
    public int position;

    public FavorEvent(String id, int type) {
        this.id = id;
        this.type = type;
    }
}
