package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/**
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3): a texture. It reads its bitmap
 * data; nothing is drawn.
 */
public class Texture {
    byte[] data;

    /**
     * isForModel is ignored here, while the engine uses it to tell model textures from environment
     * maps.
     */
    public Texture(String name, boolean isForModel) throws IOException {
        data = Resource.read(name);
    }

    public Texture(byte[] b, boolean isForModel) throws IOException {
        data = Resource.check(b);
    }

    public void dispose() {
        data = null;
    }
}
