package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3): a 3x4 fixed-point affine matrix,
 * 4096 = 1.0, angles in 4096ths of a turn. Only the members this project calls.
 */
public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public void setIdentity() {
        set(new int[] { 4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0 });
    }

    /** Rows of four: the 3x3 part, then the translation. */
    public void set(int[][] a) {
        set(new int[] { a[0][0], a[0][1], a[0][2], a[0][3], a[1][0], a[1][1], a[1][2], a[1][3],
                a[2][0], a[2][1], a[2][2], a[2][3] });
    }

    public void set(int[] a) {
        m00 = a[0]; m01 = a[1]; m02 = a[2]; m03 = a[3];
        m10 = a[4]; m11 = a[5]; m12 = a[6]; m13 = a[7];
        m20 = a[8]; m21 = a[9]; m22 = a[10]; m23 = a[11];
    }

    public void set(AffineTrans a) {
        set(a.get());
    }

    int[] get() {
        return new int[] { m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23 };
    }

    /** this = a * b; either may be this object. */
    public void mul(AffineTrans a, AffineTrans b) {
        int[] p = a.get();
        int[] q = b.get();
        int[] r = new int[12];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                long sum = 0;
                for (int k = 0; k < 3; k++) {
                    sum += (long) p[row * 4 + k] * q[k * 4 + col];
                }
                sum >>= 12;
                if (col == 3) {
                    sum += p[row * 4 + 3];
                }
                r[row * 4 + col] = (int) sum;
            }
        }
        set(r);
    }

    /** Rotation by angle (4096 = one turn) about an axis of length 4096. */
    public void setRotation(Vector3D axis, int angle) {
        double a = angle * 2 * Math.PI / 4096;
        double x = axis.x / 4096.0, y = axis.y / 4096.0, z = axis.z / 4096.0;
        double c = Math.cos(a), s = Math.sin(a), t = 1 - c;
        set(new int[] { fix(t * x * x + c), fix(t * x * y - s * z), fix(t * x * z + s * y), 0,
                fix(t * x * y + s * z), fix(t * y * y + c), fix(t * y * z - s * x), 0,
                fix(t * x * z - s * y), fix(t * y * z + s * x), fix(t * z * z + c), 0 });
    }

    /** A view matrix for an eye at pos looking along look, with up as the rough up direction. */
    public void lookAt(Vector3D pos, Vector3D look, Vector3D up) {
        double[] zAxis = unit(look.x, look.y, look.z);
        double[] xAxis = unit(up.y * zAxis[2] - up.z * zAxis[1], up.z * zAxis[0] - up.x * zAxis[2],
                up.x * zAxis[1] - up.y * zAxis[0]);
        double[] yAxis = { zAxis[1] * xAxis[2] - zAxis[2] * xAxis[1], zAxis[2] * xAxis[0] - zAxis[0] * xAxis[2],
                zAxis[0] * xAxis[1] - zAxis[1] * xAxis[0] };
        double[][] rows = { xAxis, yAxis, zAxis };
        int[] r = new int[12];
        for (int i = 0; i < 3; i++) {
            r[i * 4] = fix(rows[i][0]);
            r[i * 4 + 1] = fix(rows[i][1]);
            r[i * 4 + 2] = fix(rows[i][2]);
            r[i * 4 + 3] = (int) -Math.round(rows[i][0] * pos.x + rows[i][1] * pos.y + rows[i][2] * pos.z);
        }
        set(r);
    }

    public Vector3D transform(Vector3D v) {
        return new Vector3D((int) (((long) m00 * v.x + (long) m01 * v.y + (long) m02 * v.z) >> 12) + m03,
                (int) (((long) m10 * v.x + (long) m11 * v.y + (long) m12 * v.z) >> 12) + m13,
                (int) (((long) m20 * v.x + (long) m21 * v.y + (long) m22 * v.z) >> 12) + m23);
    }

    private static int fix(double d) {
        return (int) Math.round(d * 4096);
    }

    private static double[] unit(double x, double y, double z) {
        double len = Math.sqrt(x * x + y * y + z * z);
        return len == 0 ? new double[] { 0, 0, 0 } : new double[] { x / len, y / len, z / len };
    }
}
