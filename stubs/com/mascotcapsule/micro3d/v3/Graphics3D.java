package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3): the renderer. It binds, flushes
 * and releases, and draws nothing.
 */
public class Graphics3D {
    Object target;

    public void bind(Object graphics) {
        target = graphics;
    }

    public void release(Object graphics) {
        target = null;
    }

    public void flush() {
    }

    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int command,
            int numPrimitives, int[] vertexCoords, int[] normals, int[] textureCoords, int[] colors) {
    }
}
