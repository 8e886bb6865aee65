package com.mascotcapsule.micro3d.v3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3): a model's animations. The stand-in
 * reads a plain layout: an int count of actions, then each action's frame count as an int; the
 * counts are answered in 65536ths of a frame.
 */
public class ActionTable {
    int[] frames;

    public ActionTable(String name) throws IOException {
        this(Resource.read(name));
    }

    public ActionTable(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Resource.check(b)));
        frames = new int[in.readInt()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = in.readInt();
        }
    }

    public int getNumActions() {
        return frames.length;
    }

    public int getNumFrames(int action) {
        return frames[action] * 65536;
    }

    public void dispose() {
        frames = null;
    }
}
