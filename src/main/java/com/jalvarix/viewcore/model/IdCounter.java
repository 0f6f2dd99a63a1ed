package com.jalvarix.viewcore.model;

public class IdCounter {

    public static int nextId = 1;
}
