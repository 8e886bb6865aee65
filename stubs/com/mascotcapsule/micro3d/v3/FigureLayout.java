package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3): where and how a figure is
 * projected. It keeps what it is given; nothing is drawn.
 */
public class FigureLayout {
    AffineTrans affine;
    int centerX, centerY;
    int[] perspective;

    public void setAffineTrans(AffineTrans trans) {
        affine = trans;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public void setPerspective(int zNear, int zFar, int width, int height) {
        perspective = new int[] { zNear, zFar, width, height };
    }

    public void setPerspective(int zNear, int zFar, int angle) {
        perspective = new int[] { zNear, zFar, angle };
    }
}
