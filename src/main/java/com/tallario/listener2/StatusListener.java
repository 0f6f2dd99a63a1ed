/*
 * Callback that receives one of the four status kinds, passed as the int constants declared here.
 */
package com.tallario.listener2;

public interface StatusListener {
    int KIND_ONE=0x58;
    int KIND_TWO=0x6f;
    int KIND_THREE=0x7a;
    int KIND_FOUR=0x85;
    void onStatusChanged(int kind);
}
