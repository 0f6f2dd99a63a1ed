/*
 * Declares ScrollDetector as a nested interface with no methods.
 */
package com.tallario.widget;

/**
 * Holds the detector type that ScrollDetectorFactory makes for a view; nothing in the app asks one
 * anything yet, so it declares no members.
 */
public class ScrollDetectors {

    public interface ScrollDetector {
    }
}
