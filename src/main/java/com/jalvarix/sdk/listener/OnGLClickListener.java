package com.jalvarix.sdk.listener;

public interface OnGLClickListener {

    void onGLClick();
}
