package com.jalvarix.sdk.notify;

public interface GroyStateListener {
}
