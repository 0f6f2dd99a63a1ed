/*
 * Public static counter starting at 1; any code can read or change it.
 */
package com.jalvarix.viewcore.model;

/**
 * Hands out the ids of GL buffers.
 */
public class IdCounter {

    public static int nextId = 1;
}
