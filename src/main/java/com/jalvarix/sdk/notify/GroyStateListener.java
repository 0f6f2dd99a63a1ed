package com.jalvarix.sdk.notify;

/**
 * Marks a listener for the gyroscope state.
 */
public interface GroyStateListener {
}
