package com.mascotcapsule.micro3d.v3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3): reads the bytes of a named
 * resource for Figure, Texture and ActionTable.
 */
class Resource {
    static byte[] read(String name) throws IOException {
        InputStream in = Resource.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return check(out.toByteArray());
    }

    static byte[] check(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            throw new IOException("empty resource");
        }
        return data;
    }
}
