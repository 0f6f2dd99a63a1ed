package com.jalvarix.viewcore.model;

public class GlResources {

    public enum TextureKind {
        TEXTURE_TYPE_ALL
    }
}
