/*
 * Holds an image URL with its width and height. All three are set once in the constructor and have
 * no setters, so they never change.
 */
package com.tallario._widget;

/**
 * One image of a NineGridlayout: its URL and its size in pixels.
 */
public class ImageInfo {
    private String url;
    private int width;
    private int height;

    public ImageInfo(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
