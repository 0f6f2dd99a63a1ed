/*
 * Event object pairing an int type, such as TYPE_REFRESH or TYPE_FOLLOW_CHANGED, with a uid
 * string; nothing checks that the type is one of these.
 */
package com.tallario.event;

/**
 * Posted when the user follows or unfollows an author, or the follows need a refresh.
 */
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
