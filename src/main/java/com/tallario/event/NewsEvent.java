/*
 * Event object pairing an int type, with TYPE_REFRESH and TYPE_LOGIN defined, and an int
 * newspagerType; the constructor sets both and the fields stay public.
 */
package com.tallario.event;

/**
 * Posted when an article page must refresh, for example after a login.
 */
public class NewsEvent {
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_LOGIN = 2;

    public int type;
    public int newspagerType;

    public NewsEvent(int type, int newspagerType) {
        this.type = type;
        this.newspagerType = newspagerType;
    }
}
