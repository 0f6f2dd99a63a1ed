// Stand-in for the Mojing VR SDK's eye texture record (native side): an id and a size.
package com.cyveto.mojing;

public class TextureInfo {
    public int textureId;
    public int width;
    public int height;
}
