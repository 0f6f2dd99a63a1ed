/*
 * Holds the TextureKind enum, whose one value is TEXTURE_TYPE_ALL.
 */
package com.jalvarix.viewcore.model;

/**
 * Names the kinds of GL textures.
 */
public class GlResources {

    public enum TextureKind {
        TEXTURE_TYPE_ALL
    }
}
