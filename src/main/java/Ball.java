/*
 * Simulates one ball of a table game. It keeps the ball's position and velocity in world units and
 * advances them with friction. It also reflects the ball off fixed bounds, detects and resolves
 * contacts with other balls, and draws the ball as a textured sprite through the Micro3D library.
 * PoolGame.shotStatus holds one bit per ball: updateSleep sets it while the ball moves and clears
 * it at rest, and updatePhysics does nothing while it is clear. Static fields hold the shared
 * texture and the cue ball's pending spin and kick, which applyImpulse fills and updatePhysics
 * drains. updateTransform must run before render so the layout carries the current position.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public

class Ball {

  /**
   * Creation order, taken from instanceCount. It picks the animation branch, the render flags and
   * whether updateSleep runs; only index 0 uses the static spin and kick state.
   */
  int index = 0;

  /**
   * Shared counter that only increments in the code shown, so each new Ball gets the next index.
   */
  public static int instanceCount = 0;

  /**
   * This ball's shotStatus bit, counted from the top bit down: index 0 gives 0x80000000, index 3
   * gives 0x10000000.
   */
  public final int bit;
  /**
   * Every bit except this ball's, because -1 minus a single bit clears just that bit; index 0
   * gives 0x7FFFFFFF.
   */
  public final int clearMask;

  // sprite sheet tile layout
  public static int frameWidth = 36;
  /**
   * advanceFrame steps the sprite rows by frameHeight plus padding, here 36 per frame.
   */
  public static int frameHeight = 36;
  public static int padding = 0;
  public static int baseOffset = 0;

  int prevFrame = -1;
  int lastTexture = -1;

  int frame = 0;
  int spriteIndex = -1;

  /**
   * Unshifted tile coordinates, kept so advanceFrame can rebuild vertexData[3..6] from the base
   * row each frame.
   */
  int srcX, srcY, dstX, dstY;

  // physics
  float velX = 0;
  float velY = 0;
  float velZ = 0;

  /**
   * World position: X and Z span the table plane and Y is vertical. updateTransform and the
   * getScreen methods swap X and Z when drawing.
   */
  float posX = 0;
  float posY = 0;
  float posZ = 0;

  /**
   * Copied from pos at the start of each moving updatePhysics step; checkCollision and
   * findBlockingBall sweep from here to the new position.
   */
  float prevX = 0;
  float prevY = 0;
  float prevZ = 0;

  /**
   * Number of sub-steps checkCollision tests along one movement step.
   */
  byte segments = 14;

  byte mode = 2;
  private int flagsNormal = 0x05001010;
  private int flagsTransparent = 0x05001030;

  private int[] offsets = { 0, 0, 0 };

  /**
   * Sprite data passed to renderPrimitives: setWidth and setHeight write entries 0 and 1, and
   * setPlacement and advanceFrame write entries 3 to 6.
   */
  public int[] vertexData = { 35, 35, 0, 0, 0, 0, 0, 0 };

  /**
   * Shared by all balls and loaded only by the first constructor call, so later texturePath
   * arguments are not loaded.
   */
  static Texture texture = null;

  public int[] translation = {
      0, 0, 4096
  };

  public int[] colors = {
      0xFFFFFF
  };

  AffineTrans transform;

  FigureLayout layout;

  public int[] defaultVertices = { 275, 275, 0, 216, 216, 248, 248, 0 };

  static Texture shadowTexture = null;

  public boolean active;

  /**
   * Stores the sprite rectangle both as a base and in vertexData, and restarts the animation at
   * frame 0.
   */
  public void setPlacement(int x, int y, int a, int b) {
    srcX = x;
    srcY = y;
    dstX = a;
    dstY = b;
    vertexData[3] = x;
    vertexData[4] = y;
    vertexData[5] = a;
    vertexData[6] = b;
    frame = 0;
  }

  /**
   * Runs once per moving physics step and acts on every second call. Index 0 only toggles frame
   * between 0 and 1. Indices 8 to 14 cycle four rows, and indices 1 to 7 and 15 stay on their
   * tile.
   */
  void advanceFrame() {
    frameTick++;
    frameTick %= 2;
    if (frameTick == 0) {
      if (index == 0) {
        frame++;
        frame %= 2;
      } else if (index != 15) {
        if (index >= 1 && index <= 7) {
        } else {
          if (index >= 8 && index <= 14) {
            vertexData[3] = srcX;
            // The row is written before frame increments, so frame 2 shifts the source and
            // destination down by 2 × 36 = 72.
            vertexData[4] = srcY + frame * (frameHeight + padding);
            vertexData[5] = dstX;
            vertexData[6] = dstY + frame * (frameHeight + padding);
            frame++;
            frame %= 4;
          }
        }
      }
    }
  }

  public void setWidth(int w) {
    vertexData[0] = w;
  }

  public void setHeight(int h) {
    vertexData[1] = h;
  }

  /**
   * Toggles between 0 and 1, which halves the animation rate.
   */
  int frameTick = 0;

  /**
   * Half the horizontal speed after updatePhysics, or the full magnitude after resolveCollision.
   * clampBounds uses whichever value was written last.
   */
  float speed;

  /**
   * If the texture load throws, only a message is printed and texture stays null.
   */
  public Ball(String texturePath) {
    index = instanceCount++;
    bit = 1 << (31 - index);
    clearMask = 0xffffffff - bit;
    layout = new FigureLayout();

    transform = new AffineTrans();

    transform.setIdentity();

    active = true;
    try {
      if (texture == null) {
        texture = new Texture(texturePath, true);
      }
    } catch (Exception e) {
      System.out.println("Exception in constructor of BallSprite");
    }
  }

  public void render(Graphics3D g, Effect3D effect) {

    // Indices 0 to 15 use the normal flags. Higher indices switch the shared effect to
    // transparency first, and that setting stays on the Effect3D object for later users.
    if (index < 16) {
      g.renderPrimitives(texture, 0, 0, layout, effect, flagsNormal, 1, offsets, translation, vertexData, colors);
    } else {
      effect.setTransparency(true);
      g.renderPrimitives(texture, 0, 0, layout, effect, flagsTransparent, 1, offsets, translation, vertexData,
          colors);
    }
  }

  /**
   * Combines the caller's transform with a translation to this ball's position and stores the
   * result in the layout used by render.
   */
  public void updateTransform(AffineTrans t) {

    AffineTrans position = new AffineTrans();
    transform.setIdentity();
    transform.set(t);

    // 4096 is unit scale in this library's fixed-point matrices. The translation column takes
    // posZ, posY and posX in that order, matching the swapped axes of getScreenX and getScreenZ.
    position.set(new int[] {
        4096, 0, 0, (int) posZ, 0, 4096, 0, (int) posY, 0, 0, 4096, (int) posX
    });

    transform.mul(transform, position);
    layout.setAffineTrans(transform);
  }

  public void setCenter(int x, int y) {
    layout.setCenter(x, y);
  }

  public void setPerspective(int cop, int aspect, int near, int far) {
    layout.setPerspective(cop, aspect, near, far);
  }

  public String toString() {
    return new StringBuffer().append("BallNum: ").append(index).append(" at (").append(posX).append(", ").append(posY)
        .append(", ").append(posZ).append(")").toString();
  }

  /**
   * Keeps this ball's shotStatus bit in sync with its motion. Indices above 15 are skipped and
   * their bits are never touched here.
   */
  public void updateSleep() {
    if (index > 15) {
      return;
    }

    // Each component must lie strictly between -0.1 and 0.1 for the ball to count as resting. At
    // rest the small residue is zeroed so later steps see exact zero.
    if (velX < .1f && velX > -.1f && velY < .1f && velY > -.1f && velZ < .1f
        && velZ > -.1f) {
      // The cue ball stays awake while spin or kick is still pending, because updatePhysics still
      // feeds those into its velocity.
      if (index == 0 && (inputVelX != 0 || inputVelY != 0 || kickX != 0 || kickY != 0)) {
        PoolGame.shotStatus |= bit;
        return;
      }
      PoolGame.shotStatus &= clearMask;
      velX = 0;
      velY = 0;
      velZ = 0;
    } else {
      PoolGame.shotStatus |= bit;
    }
  }

  /**
   * Moves the ball one step and applies friction. For the cue ball it also feeds in the pending
   * spin and kick. The step is skipped when the shotStatus bit is clear, or when there is no
   * velocity, spin or kick.
   */
  public void updatePhysics() {
    if ((PoolGame.shotStatus & bit) == 0) {
      return;
    }
    if (velX != 0 || velZ != 0 || inputVelX != 0 || inputVelY != 0 || kickX != 0 || kickY != 0 || velY != 0) {
      prevX = posX;
      prevY = posY;
      prevZ = posZ;

      posX += velX;
      posY += velY;
      posZ += velZ;

      // speed is half the horizontal magnitude, so each axis loses 3 × 2 × its share. For velX 30
      // and velZ 40, speed is 25: velX drops by 3.6 to 26.4 and velZ by 4.8 to 35.2, a total cut
      // of 6 along the direction of motion.
      speed = (float) Math.sqrt(velX * velX + velZ * velZ) / 2;

      float per = 3 * (Math.abs(velX) / speed); // friction share of each axis

      if (velX > per)
      {
        velX -= per;
      }
      else if (velX < -per)
      {
        velX += per;
      } else {
        // If both horizontal components are zero (only velY or cue input pending), speed is 0 and
        // per is NaN. Both comparisons fail and the component is set to 0.
        velX = 0;
      }

      per = 3 * (Math.abs(velZ) / speed);
      if (velZ > per)
      {
        velZ -= per;
      }
      else if (velZ < -per)
      {
        velZ += per;
      } else {
        velZ = 0;
      }

      if (index == 0) {
        // Spin moves into velocity at 60/1900 of its current value per step: inputVelX 190 gives
        // per 6, leaving 184 and adding 6 to velX. The sign of per follows the spin, so a negative
        // spin is also drained towards zero.
        if (PoolGame.absToInt(inputVelX) <= 2 && PoolGame.absToInt(inputVelY) <= 2) {
          inputVelX = 0;
          inputVelY = 0;
        } else {
          per = 60 * inputVelX / 1900;
          if (Math.abs(inputVelX) > per) {
            inputVelX -= per;
            velX += per;
          } else {
            inputVelX = 0;
          }
          per = 60 * inputVelY / 1900;
          if (Math.abs(inputVelY) > per) {
            inputVelY -= per;
            velZ += per;
          } else {
            inputVelY = 0;
          }
        }
        if (PoolGame.absToInt(kickX) <= 2 && PoolGame.absToInt(kickY) <= 2) {
          kickX = 0;
          kickY = 0;
        } else {
          // After the first contact, the kick transfer rate grows by 1/50 of the remaining kick
          // per step, up to 50 steps.
          if (hasStruck && bounceRamp < 50) {
            bounceRamp++;
          }
          // With kickX -200 and bounceRamp 0, per is -2: kickX becomes -198 and velX gains -2. At
          // bounceRamp 50, per exceeds the remaining kick, so all of it moves into velocity at
          // once.
          per = kickX / 100 + kickX * bounceRamp / 50;
          if (Math.abs(kickX) > Math.abs(per)) {
            kickX -= per;
            velX += per;
          } else {
            per = kickX;
            kickX = 0;
            velX += per;
          }
          per = kickY / 100 + kickY * bounceRamp / 50;
          if (Math.abs(kickY) > Math.abs(per)) {
            kickY -= per;
            velZ += per;
          } else {
            per = kickY;
            kickY = 0;
            velZ += per;
          }
        }

        // Reaching a slow enough speed also starts the kick ramp when no contact happened.
        if (speed < 20) {
          hasStruck = true;
        }
      }
      advanceFrame();
    }
  }

  /**
   * Static, so one set of spin and kick values exists for all balls. Only code paths guarded by
   * index 0 consume them.
   */
  static float inputVelX = 0;
  static float inputVelY = 0;
  static float kickX = 0;
  static float kickY = 0;
  static byte bounceRamp = 0;
  static int lastHitX = 0;
  static int lastHitY = 0;
  static boolean hasStruck = false;

  /**
   * Turns a shot vector into pending spin and kick. Spin runs perpendicular to the vector with
   * length spin × 10, and kick runs against it with length power × 20. Example: velocity (0, 100),
   * power 5, spin 2 gives inputVel (20, 0) and kick (0, -100).
   */
  public void applyImpulse(float[] velocity, int power, int spin) {
    float magnitude = (float) Math.sqrt(velocity[0] * velocity[0] + velocity[1] * velocity[1]);
    bounceRamp = 0;
    hasStruck = false;
    lastHitX = (int) velocity[0];
    lastHitY = (int) velocity[1];
    float[] spinVelocity = { velocity[1], -velocity[0] };
    inputVelX = spinVelocity[0] * spin * 10 / magnitude;
    inputVelY = spinVelocity[1] * spin * 10 / magnitude;
    kickX = velocity[0] * -power * 20 / magnitude;
    kickY = velocity[1] * -power * 20 / magnitude;
  }

  public void clampBounds() {
    // On hitting a cushion, the cue ball's pending spin is folded in and its kick discarded. The
    // ball loses 3/speed of the normal component, is reflected, and is pinned to the wall. The
    // width runs from -1200 to 1280 and the length from -2600 to 2800.
    if (posX >= 1280) {

      if (index == 0 && (inputVelX != 0 || inputVelY != 0)) {
        velX += inputVelX;
        inputVelX = 0;
        velZ += inputVelY;
        inputVelY = 0;
      }
      if (index == 0) {
        kickX = 0;
        kickY = 0;
      }

      // Example: velX 30 with speed 25 loses 3.6, giving 26.4, which is then reflected to -26.4.
      velX -= 3 * velX / speed;

      velX = -velX;
      posX = 1280;

    } else if (posX <= -1200) {

      if (index == 0 && (inputVelX != 0 || inputVelY != 0)) {
        velX += inputVelX;
        inputVelX = 0;
        velZ += inputVelY;
        inputVelY = 0;
      }
      if (index == 0) {
        kickX = 0;
        kickY = 0;
      }
      velX -= 3 * velX / speed;

      velX = -velX;
      posX = -1200;
    }

    if (posZ >= 2800) {

      if (index == 0 && (inputVelX != 0 || inputVelY != 0)) {
        velX += inputVelX;
        inputVelX = 0;
        velZ += inputVelY;
        inputVelY = 0;
      }

      if (index == 0) {
        kickX = 0;
        kickY = 0;
      }

      velZ -= 3 * velZ / speed;

      velZ = -velZ;
      posZ = 2800;

    } else if (posZ <= -2600) {

      if (index == 0 && (inputVelX != 0 || inputVelY != 0)) {
        velX += inputVelX;
        inputVelX = 0;
        velZ += inputVelY;
        inputVelY = 0;
      }
      if (index == 0) {
        kickX = 0;
        kickY = 0;
      }

      velZ -= 3 * velZ / speed;

      velZ = -velZ;
      posZ = -2600;
    }
  }

  public void deactivate() {
    active = false;
    velX = 0;
    velY = 0;
    velZ = 0;
    updateSleep();
  }

  /**
   * Returns true only once the ball has sunk below Y -5. When the ball is inside a capture region,
   * it sets a downward velY of -3 and zeroes horizontal motion, then returns false. Each later
   * updatePhysics step lowers posY by 3, so posY goes from 0 to -3 to -6 before this returns true.
   * The nonzero velY keeps updateSleep from clearing the ball's bit meanwhile.
   */
  public boolean isInPit() {
    if (posY < -5) {
      return true;
    }
    // Each corner is matched by two overlapping rectangles, and the last two checks cover strips
    // on the long sides around Z 0 to 170. The first match wins.
    if (posX >= 1270 && posZ <= -2528) {
      velY = -3;
      velX = 0;
      velZ = 0;
      if (index == 0) {
        inputVelX = 0;
        inputVelY = 0;
        kickX = 0;
        kickY = 0;
      }
      return false;
    }
    if (posX >= 1208 && posZ <= -2590) {
      velY = -3;
      velX = 0;
      velZ = 0;
      if (index == 0) {
        inputVelX = 0;
        inputVelY = 0;
        kickX = 0;
        kickY = 0;
      }
      return false;
    }
    if (posX >= 1270 && posZ >= 2728) {
      velY = -3;
      velX = 0;
      velZ = 0;
      if (index == 0) {
        inputVelX = 0;
        inputVelY = 0;
        kickX = 0;
        kickY = 0;
      }
      return false;
    }
    if (posX >= 1208 && posZ >= 2790) {
      velY = -3;
      velX = 0;
      velZ = 0;
      if (index == 0) {
        inputVelX = 0;
        inputVelY = 0;
        kickX = 0;
        kickY = 0;
      }
      return false;
    }
    if (posX <= -1128 && posZ <= -2600) {
      velY = -3;
      velX = 0;
      velZ = 0;
      if (index == 0) {
        inputVelX = 0;
        inputVelY = 0;
        kickX = 0;
        kickY = 0;
      }
      return false;
    }
    if (posX <= -1190 && posZ <= -2538) {
      velY = -3;
      velX = 0;
      velZ = 0;
      if (index == 0) {
        inputVelX = 0;
        inputVelY = 0;
        kickX = 0;
        kickY = 0;
      }
      return false;
    }
    if (posX <= -1190 && posZ >= 2738) {
      velY = -3;
      velX = 0;
      velZ = 0;
      if (index == 0) {
        inputVelX = 0;
        inputVelY = 0;
        kickX = 0;
        kickY = 0;
      }
      return false;
    }
    if (posX <= -1128 && posZ >= 2800) {
      velY = -3;
      velX = 0;
      velZ = 0;
      if (index == 0) {
        inputVelX = 0;
        inputVelY = 0;
        kickX = 0;
        kickY = 0;
      }
      return false;
    }
    if (posX <= -1180 && posZ <= 170 && posZ >= -30) {
      velY = -3;
      velX = 0;
      velZ = 0;
      if (index == 0) {
        inputVelX = 0;
        inputVelY = 0;
        kickX = 0;
        kickY = 0;
      }
      return false;
    }
    if (posX >= 1260 && posZ <= 170 && posZ >= -30) {
      velY = -3;
      velX = 0;
      velZ = 0;
      if (index == 0) {
        inputVelX = 0;
        inputVelY = 0;
        kickX = 0;
        kickY = 0;
      }
      return false;
    }
    return false;
  }

  /**
   * transforms a vector by a 2x2 matrix
   */
  public float[] transformVector(float[] mat, float[] vec) {
    float[] newvec = new float[2];
    newvec[0] = (vec[0] * mat[0]) + (vec[1] * mat[1]);
    newvec[1] = (vec[0] * mat[2]) + (vec[1] * mat[3]);
    return newvec;
  }

  /**
   * walks from this ball's previous position towards the given ball and returns
   * another active ball lying in the way, or null
   */
  Ball findBlockingBall(int ignoredBallIndex) {
    // Works at one twentieth of world scale with axes reordered to (Z, X, Y), matching the
    // getScreen methods.
    float prevBX = prevZ / 20;
    float prevBY = prevX / 20;
    float prevBZ = prevY / 20;
    float ballToBallX = PoolGame.instance.balls[ignoredBallIndex].getScreenZ() - prevZ / 20;
    float ballToBallY = PoolGame.instance.balls[ignoredBallIndex].getScreenX() - prevX / 20;
    float ballToBallZ = PoolGame.instance.balls[ignoredBallIndex].getScreenY() - prevY / 20;
    float lengthBallToBall = (float) Math
        .sqrt(ballToBallX * ballToBallX + ballToBallY * ballToBallY + ballToBallZ * ballToBallZ);
    float deltaX = ballToBallX / lengthBallToBall;
    float deltaY = ballToBallY / lengthBallToBall;
    float deltaZ = ballToBallZ / lengthBallToBall;
    float checkBX = prevBX + deltaX;
    float checkBY = prevBY + deltaY;
    float checkBZ = prevBZ + deltaZ;
    int distBallToBallInt = (int) lengthBallToBall;
    // Contact distance at this scale is 220 / 20 = 11. The walk stops one contact distance short
    // of the target: 50 units apart gives 39 steps.
    distBallToBallInt -= 11;
    for (int midsegs = 0; midsegs < distBallToBallInt; ++midsegs) {
      checkBX += deltaX;
      checkBY += deltaY;
      checkBZ += deltaZ;
      // Scans indices 1 to 14 using activeBallMask, where each ball uses bit 1 << n rather than
      // its shotStatus bit.
      for (int n = 1; n < 15; ++n) {
        if ((PoolGame.instance.activeBallMask & (1 << n)) != 0)
          if (n != index && n != ignoredBallIndex) {
            float mBallToBX = PoolGame.instance.balls[n].getScreenZ() - checkBX;
            float mBallToBY = PoolGame.instance.balls[n].getScreenX() - checkBY;
            float mBallToBZ = PoolGame.instance.balls[n].getScreenY() - checkBZ;
            if (Math.sqrt(mBallToBX * mBallToBX + mBallToBY * mBallToBY + mBallToBZ * mBallToBZ) < 11) {
              return PoolGame.instance.balls[n];
            }
          }
      }
    }
    return null;

  }

  /**
   * Returns true when any sub-step point of this ball's last movement touches the other ball.
   * Contact is resolved at the first such point. No contact is reported when another active ball
   * lies between them.
   */
  public boolean checkCollision(Ball other) {
    float otherX = other.getX();
    float otherY = other.getZ();

    float totalDist = (float) Math
        .sqrt((prevX - posX) * (prevX - posX) + (prevZ - posZ) * (prevZ - posZ));
    float prevDist = (float) Math
        .sqrt((prevX - otherX) * (prevX - otherX) + (prevZ - otherY) * (prevZ - otherY));
    float currentDist = (float) Math
        .sqrt((posX - otherX) * (posX - otherX) + (posZ - otherY) * (posZ - otherY));

    // Cheap prefilter: at either end of the step, the other ball must lie within the step length
    // or within contact distance 220.
    if (prevDist < totalDist || currentDist < totalDist || prevDist < 220 || currentDist < 220) {
      if (findBlockingBall(other.index) != null)
        return false;

      // step along the path from the previous position and test each point
      float dx = (posX - prevX) / segments;
      float dy = (posZ - prevZ) / segments;

      // Example: a step from (0, 0) to (140, 0) with 14 segments tests X = 10, 20, ... 140 in
      // order.
      for (int i = 1; i <= segments; ++i) {
        if (resolveCollision(other, prevX + i * dx, posY, prevZ + i * dy)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * At a contact, separates both balls and exchanges the normal component of their velocities,
   * then damps this ball. The other ball's setVelocity also refreshes its shotStatus bit.
   */
  public boolean resolveCollision(Ball other, float checkX, float checkY, float checkZ) {
    float otherX = other.getX();
    float otherY = other.getZ();

    float dx = otherX - checkX; // vector from ballA center to ballB Center
    float dy = otherY - checkZ;
    float distance = (float) Math.sqrt(dx * dx + dy * dy);
    boolean collided = false;

    if (distance < 220) {
      collided = true;
      float nx = dx / distance;
      float ny = dy / distance;
      // Each ball moves half the overlap plus 1, so centres 200 apart become 222 apart. This ball
      // is placed relative to the tested point, not its current position.
      float overlap = 220 - distance + 2;

      // push both balls apart along the collision normal
      setPosition(checkX - overlap * nx / 2, checkY, checkZ - overlap * ny / 2);
      other.setPosition(other.getX() + (overlap * nx / 2), other.getY(),
          other.getZ() + (overlap * ny / 2));

      float[] nMat = new float[4];
      nMat[0] = nx;
      nMat[1] = ny;
      nMat[2] = -nx;
      nMat[3] = -ny;

      float[] vec = new float[2];
      vec[0] = other.getVelX() - velX;
      vec[1] = other.getVelZ() - velZ;

      // vec[0] is the relative velocity along the normal and vec[1] its negation. Example: this at
      // (10, 0), the other at rest, normal (1, 0): this ends at (0, 0) and the other at (10, 0).
      vec = transformVector(nMat, vec);

      velX += (nx * vec[0]);
      velZ += (ny * vec[0]);
      other.setVelocity((other.getVelX() + nx * vec[1]), other.getVelY(), (other.getVelZ() + ny * vec[1]));

      if (index == 0 && (inputVelX != 0 || inputVelY != 0)) {
        velX += inputVelX;
        inputVelX = 0;
        velZ += inputVelY;
        inputVelY = 0;
        if (!hasStruck) {
          System.out.println(" bstrike break ");
          hasStruck = true;
          // The first contact starts the kick ramp at 5 steps, which speeds the transfer of the
          // remaining kick.
          bounceRamp = 5;
        }
      }
      // This speed is the full magnitude, unlike the halved one in updatePhysics. Damping takes
      // each component's share of 3 towards zero, in either direction.
      speed = (float) Math.sqrt(velX * velX + velZ * velZ);
      float per = 3 * velX / speed;
      if (Math.abs(velX) > Math.abs(per)) {
        velX -= per;
      }
      per = 3 * velZ / speed;
      if (Math.abs(velZ) > Math.abs(per)) {
        velZ -= per;
      }
    }

    return collided;
  }

  /**
   * Resolves overlap for this ball only. This ball takes the full overlap and the normal velocity
   * exchange, and the other ball is left unchanged.
   */
  public boolean bounceOff(Ball otherBall) {
    try {
      float bx = posX;
      float by = posZ;
      float otherX = otherBall.getX();
      float otherY = otherBall.getZ();
      float dx = otherX - bx; // vector from ballA center to ballB Center
      float dy = otherY - by;

      // Skips the square root only when both axis offsets exceed 220 (by absToInt); if just one
      // does, the distance is still computed.
      if (PoolGame.absToInt(dx) > 220 && PoolGame.absToInt(dy) > 220)
        return false;

      float distance = (float) Math.sqrt(dx * dx + dy * dy);
      boolean bounced = false;

      if (distance < 220) {
        bounced = true;
        float nx = dx / distance;
        float ny = dy / distance;
        float overlap = 220 - distance;
        setPosition(posX - (overlap * nx), posY, posZ - (overlap * ny));

        float[] nMat = new float[4];
        nMat[0] = nx;
        nMat[1] = ny;
        nMat[2] = -nx;
        nMat[3] = -ny;

        float[] vec = new float[2];
        vec[0] = otherBall.getVelX() - velX;
        vec[1] = otherBall.getVelZ() - velZ;

        vec = transformVector(nMat, vec);

        velX += (nx * vec[0]);
        velZ += (ny * vec[0]);
        PoolGame.message(velX + "    " + velY + "    " + velZ);
      }
      PoolGame.message("dump ass ");

      return bounced;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public void setPosition(float newX, float newY, float newZ) {
    posX = newX;
    posY = newY;
    posZ = newZ;
  }

  public float getX() {
    return posX;
  }

  public float getY() {
    return posY;
  }

  public float getZ() {
    return posZ;
  }

  /**
   * World coordinates divided by 20, the scale findBlockingBall walks in.
   */
  public float getScreenX() {
    return posX / 20;
  }

  public float getScreenY() {
    return posY / 20;
  }

  public float getScreenZ() {
    return posZ / 20;
  }

  /**
   * Each velocity change re-runs updateSleep, so the shotStatus bit follows the new motion.
   */
  public void setVelocity(float x, float y, float z) {
    velX = x;
    velY = y;
    velZ = z;
    updateSleep();
  }

  public float getVelX() {
    return velX;
  }

  public float getVelY() {
    return velY;
  }

  public float getVelZ() {
    return velZ;
  }

  public void addVelocity(float x, float y, float z) {
    velX += x;
    velY += y;
    velZ += z;
    updateSleep();
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Uses wider regions than isInPit (within 2400 of the ends, or within 220 of the middle on the
   * long sides) or a drop below Y -100. Returns true as soon as one matches.
   */
  public boolean isOffTable() {
    if (posY < -100)
      return true;
    if (posX >= 1180 && posZ <= -2400)
      return true;
    if (posX >= 1180 && posZ >= 2400)
      return true;
    if (posX <= -1180 && posZ <= -2400)
      return true;
    if (posX <= -1180 && posZ >= 2400)
      return true;
    if (posX <= -1180 && posZ <= 220)
      if (posZ >= -220)
        return true;
    if (posX >= 1180 && posZ <= 220)
      if (posZ >= -220)
        return true;
    return false;
  }

  /**
   * Contact means centre distance in the X–Z plane under 220; Y is ignored.
   */
  public boolean isTouching(Ball other) {
    float bx = posX;
    float by = posZ;
    float otherX = other.getX();
    float otherY = other.getZ();
    float dx = otherX - bx;
    float dy = otherY - by;
    float distance = (float) Math.sqrt(dx * dx + dy * dy);
    boolean touching = false;
    if (distance < 220) {
      touching = true;
    }
    return touching;
  }
}
