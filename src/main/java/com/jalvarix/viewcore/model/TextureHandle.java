/*
 * Stores a TextureKind, starting at TEXTURE_TYPE_ALL; reset replaces it with the given kind.
 */
package com.jalvarix.viewcore.model;

/**
 * Keeps the kind of a texture.
 */
public class TextureHandle {

    private GlResources.TextureKind textureKind = GlResources.TextureKind.TEXTURE_TYPE_ALL;

    public void reset(GlResources.TextureKind kind) {
        textureKind = kind;
    }
}
