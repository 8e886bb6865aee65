package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3): rendering effects; it only keeps
 * the transparency flag.
 */
public class Effect3D {
    private boolean transparency;

    public void setTransparency(boolean transparency) {
        this.transparency = transparency;
    }
}
