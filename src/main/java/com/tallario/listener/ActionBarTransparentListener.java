/*
 * Single-method callback whose argument is a double computed by the caller.
 */
package com.tallario.listener;

/**
 * Told how transparent the action bar should be as the page scrolls.
 */
public interface ActionBarTransparentListener {
    void onValueChanged(double value);
}
