/*
 * Controls the shot stick: a model placed behind a ball whose offset shrinks as force drains.
 * swing moves power up and down between its limits, and setPower copies power into force and
 * drift. consumeEnergy then lowers force by drift each call while moveBall or pushBall redraws the
 * stick closer to the ball. rotateBy and initAngle write the shared aim direction PoolGame.dirSin
 * and dirCos, which the placement methods read. fillVelocity turns power and heading into the shot
 * vector for the ball.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public

class Stick extends MascotModel {
  boolean visible = true;

  float swingRate = 1.5f;
  float reach = 80f;
  float radius = 1.5f;
  float gravity = 5;
  float power = 0;
  float force = power;

  float heading = 0;
  float angle = 0;

  boolean rising = true;
  public static float maxPower = 12;
  float drag = .8f;
  static String basePath = null;

  float drift = .8f;

  public Stick(String texturePath) throws FeatureUnavailableException {
    super("/mbacmtra/stick.mbac", basePath, null, 0);
    transform = new AffineTrans();
    transform.setIdentity();
    visible = true;
    try {
      texture = new Texture(texturePath, true);
    } catch (Exception e) {
      System.out.println("Exception in constructor of BallSprite");
    }
  }

  /**
   * places the stick behind the ball, offset by the current force, and flags a
   * pending reset
   */
  public void pushBall(Ball b) {
    // X takes the ball's Z and Z takes its X, matching Ball's drawing axes; the distance behind
    // the ball scales with force.
    setTranslateX(b.getZ() + 20 * force * 10 * PoolGame.dirCos * 1.5 / 2);
    setTranslateY(b.getY() + 20 * -(force * 10 * Math.sin(angle * Math.PI / 180)) / 2);
    setTranslateZ(b.getX() + 20 * force * 10 * PoolGame.dirSin * 1.5 / 2);
    PoolGame.pendingReset = true;
  }

  public void moveBall(Ball b) {
    setTranslateX(b.getZ() + 20 * force * 10 * PoolGame.dirCos * 1.5 / 2);
    setTranslateY(b.getY() + 20 * -(force * 10 * Math.sin(angle * Math.PI / 180)) / 2);
    setTranslateZ(b.getX() + 20 * force * 10 * PoolGame.dirSin * 1.5 / 2);
  }

  public float getPower() {
    return power;
  }

  public void setPower(float p) {
    power = p;
    force = power;
    drift = power / 4;
  }

  public void render(Graphics3D g3D, Effect3D ef) {
    if (visible) {
      super.render(g3D, 0, 0, ef);
    }
  }

  /**
   * Power rises by 0.4 per call, or by power/5 once above maxPower/4 (3). It reverses after
   * passing maxPower or dropping below 0.3. Example: 12.4 while rising exceeds 12, so it drops by
   * 2.48 to 9.92.
   */
  public void swing() {
    float delta = 0.4f;

    if (power > maxPower / 4) {
      delta = power / 5;
    }

    if (rising != true) {
      if (power < .3f) {
        power += delta;
        rising = true;

      } else {
        power -= delta;
      }
    } else {
      if (power > maxPower) {
        power -= delta;
        rising = false;
      } else {
        power += delta;
      }
    }
    force = power;
    drift = power / 4;
  }

  public void updateDrag() {
    drag = power / 10;
  }

  /**
   * Returns false once force reaches zero. With power 8, drift is 2 and successive calls give 6,
   * 4, 2, then 0 with false.
   */
  public boolean consumeEnergy() {
    if (force <= 0) {
      force = 0;
      return false;
    }
    force -= drift;
    if (force <= 0) {
      force = 0;
      return false;
    } else {
      return true;
    }
  }

  public void rotateBy(float d) {
    heading += d;

    // -sin(-h) equals sin(h) and -cos(-h) equals -cos(h); both are shared through PoolGame.
    PoolGame.dirSin = -Math.sin(-heading * Math.PI / 180);
    PoolGame.dirCos = -Math.cos(-heading * Math.PI / 180);
    super.setRotationY(heading + 90);
  }

  public void initAngle(float heading, float tilt) {
    this.heading = heading;

    PoolGame.dirSin = -Math.sin(-heading * Math.PI / 180);
    PoolGame.dirCos = -Math.cos(-heading * Math.PI / 180);

    // The tilt argument is ignored and the tilt is fixed at 190 degrees.
    angle = 190;
    super.setRotationX(angle);

    super.setRotationY(heading + 90);
  }

  public float getAngle() {
    return angle;
  }

  public float getHeading() {
    return heading;
  }

  /**
   * Null or shorter arrays are left untouched. Power 10 at heading 0 gives (0, 400).
   */
  public void fillVelocity(float[] velo) {

    if (velo == null) {
      return;
    }
    if (velo.length < 2) {
      return;
    }
    velo[0] = (float) (-power * 2 * 20 * Math.sin(heading * Math.PI / 180));
    velo[1] = (float) (power * 2 * 20 * Math.cos(heading * Math.PI / 180));
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void transform(AffineTrans t) {
    super.animate(t, 0);
  }
}
