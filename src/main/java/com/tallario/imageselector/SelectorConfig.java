/*
 * Holds string keys and mutable defaults for the image selector's options.
 */
package com.tallario.imageselector;

import java.util.ArrayList;

/**
 * Shared, mutable static settings. maxImageNumber caps selection in ImageAdapter, and any change
 * applies to every adapter.
 */
public class SelectorConfig {
    public static final String RESULTS_KEY = "selector_results";
    public static final String CAMERA_DIR = "/CAMERA/CAMERA";

    public static final String MAX_NUMBER_KEY = "selector_max_image_number";
    public static final String MIN_IMAGE_SIZE_KEY = "selector_min_image_size";
    public static final String SHOW_CAMERA_KEY = "selector_show_camera";
    public static final String INITIAL_SELECTED_KEY = "selector_initial_selected_list";

    /**
     * Default cap of 9; ImageAdapter reads it at each icon tap, so a change takes effect on the
     * next selection attempt.
     */
    public static int maxImageNumber = 9;
    public static boolean SHOW_CAMERA = true;
    public static ArrayList<String> SELECTED_LIST = new ArrayList<String>();
    public static int MIN_IMAGE_SIZE = 50000;

}
