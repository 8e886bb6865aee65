package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3): a fixed-point vector, 4096 = 1.0.
 * Only the members this project calls.
 */
public class Vector3D {
    public int x;
    public int y;
    public int z;

    public Vector3D(int x, int y, int z) {
        set(x, y, z);
    }

    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }
}
