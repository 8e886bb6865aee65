package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/**
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3): a model. It reads its data and
 * keeps its texture and posture; nothing is drawn.
 */
public class Figure {
    byte[] data;
    Texture[] textures;
    ActionTable action;
    int actionIndex, frame;

    public Figure(String name) throws IOException {
        data = Resource.read(name);
    }

    public Figure(byte[] b) throws IOException {
        data = Resource.check(b);
    }

    public void setTexture(Texture t) {
        textures = new Texture[] { t };
    }

    public void setTexture(Texture[] t) {
        textures = t;
    }

    public void setPosture(ActionTable act, int action, int frame) {
        this.action = act;
        this.actionIndex = action;
        this.frame = frame;
    }

    public void dispose() {
        data = null;
        textures = null;
    }
}
