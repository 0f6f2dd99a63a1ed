package com.jalvarix.viewcore.model;

public class TextureHandle {

    private GlResources.TextureKind textureKind = GlResources.TextureKind.TEXTURE_TYPE_ALL;

    public void reset(GlResources.TextureKind kind) {
        textureKind = kind;
    }
}
