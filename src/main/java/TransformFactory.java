import com.mascotcapsule.micro3d.v3.AffineTrans;

/**
 * Builds the fixed-point transforms MascotModel combines (4096 = 1.0).
 */
public class TransformFactory {

	/**
	 * Creates a scale transform.
	 * @param x scale factor for X axis (4096 = 1.0)
	 * @param y scale factor for Y axis (4096 = 1.0)
	 * @param z scale factor for Z axis (4096 = 1.0)
	 * @return the scale transform
	 */
	public AffineTrans createScale(int x, int y, int z) {
		AffineTrans scale = new AffineTrans();
		// The fourth column stays zero, so the transform scales about the origin and moves
		// nothing.
		scale.set(new int[][] { { x, 0, 0, 0 }, { 0, y, 0, 0 }, { 0, 0, z, 0 } });
		return scale;
	}
}
