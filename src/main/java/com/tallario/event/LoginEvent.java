/*
 * Event object for a finished login; the one-argument constructor leaves resultCode and pagerType
 * at zero, and the three-argument one sets both.
 */
package com.tallario.event;

/**
 * Posted when a login ends, with its result.
 */
public class LoginEvent {
    public static final int LOGIN_SUCCESS = 1;

    public int type;
    public int resultCode;
    public int pagerType;

    public LoginEvent(int type) {
        this.type = type;
    }

    public LoginEvent(int type, int resultCode, int pagerType) {
        this.type = type;
        this.resultCode = resultCode;
        this.pagerType = pagerType;
    }
}
