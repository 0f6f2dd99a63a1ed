package com.tallario.event;

public class FollowEvent {
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_FOLLOW_CHANGED = 2;

    public int type;
    public String uid;

    public FollowEvent(int type, String uid) {
        this.type = type;
        this.uid = uid;
    }
}
