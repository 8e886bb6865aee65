import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Builds MascotCapsule view transforms from an eye, target and up vector plus per-axis rotations
 * and offsets; angles use 4096 units per full turn and axis vectors use 4096 as unit length.
 */
public class Camera {

    AffineTrans viewTransform;

    /** Current camera position (eye) */
    private Vector3D position;

    /** Current direction camera is looking at */
    private Vector3D target;

    /** Camera orientation */
    private Vector3D up;

    /** Camera X translation offset */
    private int offsetX = 0;

    /** Camera Y translation offset */
    private int offsetY = 0;

    /** Camera Z translation offset */
    private int offsetZ = 0;

    private int translationMatrix[][] = new int[3][4];

    /** Camera X rotation */
    private int rotationX = 0;

    /** Camera Y rotation */
    private int rotationY = 0;

    /** Camera Z rotation */
    private int rotationZ = 0;

    // Temporary items that will be reused.
    private AffineTrans t = new AffineTrans();
    /**
     * Scratch transforms shared by both view methods, so a Camera must not be used from two
     * threads at once.
     */
    private AffineTrans axisRot = new AffineTrans();
    private AffineTrans r = new AffineTrans();

    Camera(Vector3D pos, Vector3D tgt, Vector3D upv) {
        t.setIdentity();
        axisRot.setIdentity();
        r.setIdentity();
        viewTransform = new AffineTrans();
        viewTransform.setIdentity();
        position = pos;
        target = tgt;
        up = upv;
    }

    /**
     * Set the camera's rotation about the X axis.
     * 
     * @param rx rotation about the x axis (degrees)
     */
    public void setRotationX(float rx) {
        // Every setter raises PoolGame.firstFrame so the next frame is drawn from scratch with the
        // new camera.
        PoolGame.firstFrame = true;
        // Degrees map to 4096-unit turns: 90 degrees gives 90 * 4096 / 360 = 1024. The % 360 keeps
        // the result within one turn, and negative input stays negative.
        rotationX = (int) (rx % 360 * 4096 / 360);
    }

    /**
     * Set the camera's rotation about the Y axis.
     * 
     * @param ry rotation about the y axis (degrees)
     */
    public void setRotationY(float ry) {
        PoolGame.firstFrame = true;
        rotationY = (int) (ry % 360 * 4096 / 360);
    }

    /**
     * Set the camera offset in the X coordinate.
     * 
     * @param x new X offset
     */
    public void setOffsetX(int x) {
        PoolGame.firstFrame = true;
        offsetX = x;
    }

    /**
     * Set the camera offset in the Y coordinate.
     * 
     * @param y new Y offset
     */
    public void setOffsetY(int y) {
        PoolGame.firstFrame = true;
        offsetY = y;
    }

    /**
     * Set the camera offset in the Z coordinate.
     * 
     * @param z new Z offset
     */
    public void setOffsetZ(int z) {
        PoolGame.firstFrame = true;
        offsetZ = z;
    }

    /**
     * Get the current X offset of the camera.
     * 
     * @return the X offset
     */
    public int getOffsetX() {
        return offsetX;
    }

    /**
     * Get the current Y offset of the camera.
     * 
     * @return the Y offset
     */
    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Get the current Z offset of the camera.
     * 
     * @return the Z offset
     */
    public int getOffsetZ() {
        return offsetZ;
    }

    /**
     * Get the transformation representing the camera view. Note for efficency, the
     * returned transformation is the same transformation object (with updated data)
     * and will be overwritten every call.
     * 
     * @return the view transformation
     */
    public AffineTrans getViewTransform() {
        viewTransform.setIdentity();
        t.setIdentity();
        axisRot.setIdentity();
        r.setIdentity();

        // lookAt overwrites viewTransform, so the identity reset just above it has no effect on
        // the result.
        viewTransform.lookAt(position, target, up);

        // Rotate around the world's x-y-z axis.
        axisRot.setIdentity();
        axisRot.setRotation(new Vector3D(4096, 0, 0), rotationX);
        // r is pre-multiplied each time, so X is applied first, then Y, then Z. Changing this
        // order changes the resulting orientation.
        r.mul(axisRot, r);

        axisRot.setIdentity();
        axisRot.setRotation(new Vector3D(0, 4096, 0), rotationY);
        r.mul(axisRot, r);

        axisRot.setIdentity();
        axisRot.setRotation(new Vector3D(0, 0, 4096), rotationZ);
        r.mul(axisRot, r);

        // Translate x-y-z offsets.
        translationMatrix[0][0] = 0x1000;
        translationMatrix[0][1] = 0;
        translationMatrix[0][2] = 0;
        translationMatrix[0][3] = offsetX;

        translationMatrix[1][0] = 0;
        translationMatrix[1][1] = 0x1000;
        translationMatrix[1][2] = 0;
        translationMatrix[1][3] = offsetY;

        translationMatrix[2][0] = 0;
        translationMatrix[2][1] = 0;
        translationMatrix[2][2] = 0x1000;
        translationMatrix[2][3] = offsetZ;

        t.set(translationMatrix);
        // The translation is pre-multiplied after the rotations, so offsets are applied after
        // rotating, along the world axes.
        r.mul(t, r);

        // The final view is the lookAt matrix followed by the combined rotation and offset.
        viewTransform.mul(viewTransform, r);

        return viewTransform;
    }

    /**
     * Get a 'rotated view'. The eye is moved to the current offsets and the target and
     * up vectors are rotated by the camera rotations. The returned transformation is the
     * same object that getViewTransform returns.
     * 
     * @return the rotated view
     */
    public AffineTrans getRotatedView() {
        // Unlike getViewTransform, this ignores the stored eye position and ignores t.
        viewTransform.setIdentity();
        axisRot.setIdentity();
        r.setIdentity();
        // Overwrites the shared position vector with the offsets, so later calls to
        // getViewTransform see this eye too.
        position.set(offsetX, offsetY, offsetZ);

        // Rotate around the world's x-y-z axis.
        axisRot.setIdentity();
        axisRot.setRotation(new Vector3D(0x1000, 0, 0), rotationX);
        r.mul(axisRot, r);

        axisRot.setIdentity();
        axisRot.setRotation(new Vector3D(0, 0x1000, 0), rotationY);
        r.mul(axisRot, r);

        axisRot.setIdentity();
        axisRot.setRotation(new Vector3D(0, 0, 0x1000), rotationZ);
        r.mul(axisRot, r);

        // Set vectors for view
        Vector3D eye = position;
        // Only target and up are rotated; the eye stays at the offsets.
        Vector3D at = r.transform(target);
        Vector3D upVec = r.transform(up);
        viewTransform.lookAt(eye, at, upVec);

        return viewTransform;
    }

    /**
     * Changes the vector passed to the constructor in place, so any caller still holding it sees
     * the new values.
     */
    public void setPosition(int x, int y, int z) {
        position.setX(x);
        position.setY(y);
        position.setZ(z);
    }

}
