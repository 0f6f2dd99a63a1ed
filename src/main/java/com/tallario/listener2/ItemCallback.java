/*
 * Callback that reports an item position, optionally with extra arguments in an array.
 */
package com.tallario.listener2;

public interface ItemCallback {

    void notifyPosition(int position);

    void notifyPositionWithArgs(int position, Object[] args);
}
