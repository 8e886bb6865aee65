import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game screen: a match of pool against the girl of the chosen table. Ball does the physics,
 * Stick the aim and the stroke, ReplayPlayer the replays; this screen takes the turns and the keys
 * and draws the table and the HUD.
 */
public class PoolGame implements Scene {
    /** The game screen */
    public static PoolGame instance = null;
    /** The renderer, its effect and the camera the girl is placed for, made once */
    public static Graphics3D g3d = new Graphics3D();
    public static Effect3D effect = new Effect3D();
    /**
     * Built once with the class; loadPoolRoom3 places the girl in front of this camera and
     * updateCamera moves it every frame.
     */
    public static Camera viewCamera = new Camera(new Vector3D(0, 0, -4096), new Vector3D(0, 0, 4096), new Vector3D(0, 4096, 0));
    /** The girl, the room and the two table halves */
    public static MascotModel animModel = null;
    public static MascotModel roomModel = null;
    public static MascotModel tableModel = null;
    public static MascotModel tableModelMirror = null;
    /** The settings' option: the match plays its own sounds */
    public static boolean soundOn = true;
    /** Raised by every camera change */
    public static boolean firstFrame = true;
    /** Raised when the cue pushes the cue ball */
    public static boolean pendingReset = false;
    /** Camera tilt and turn in degrees */
    public static float viewAngleX = 20;
    public static float viewAngleY = 0;
    /** One bit (Ball.bit) per moving ball; 0 once every ball has stopped */
    public static int shotStatus = 0;
    /** The cue's direction, kept by Stick */
    public static double dirSin = 0;
    public static double dirCos = -1;

    // The phases of a turn
    static final int AIM = 0;
    static final int SWING = 1;
    static final int STRIKE = 2;
    static final int ROLL = 3;
    static final int OVER = 4;

    // The match's strings, at indices the menus leave empty
    static final int TEXT_YOUR_TURN = 17;
    static final int TEXT_CPU_TURN = 18;
    static final int TEXT_YOU = 19;
    static final int TEXT_CPU = 20;
    static final int TEXT_POWER = 21;
    static final int TEXT_FOUL = 22;
    static final int TEXT_WIN = 23;
    static final int TEXT_LOSS = 24;
    static final int TEXT_REPLAY = 25;
    static final int TEXT_PAUSED = 26;
    static final int TEXT_RESUME = 27;

    // The cue ball's spot at the head of the table; the rack's apex at the foot
    static final int SPOT_X = 40;
    static final int SPOT_Z = -1300;
    static final int RACK_Z = 1400;
    // The rack's places row by row; the black sits in the middle of the third row
    static final int[] RACK = { 1, 9, 2, 10, 15, 3, 11, 4, 12, 5, 13, 6, 14, 7, 8 };

    GameCanvas canvas;
    public int logoPhase = 0;
    public MascotModel dialogModel = null;
    public boolean paused = false;
    /** The shots of this match, as ReplayFrames */
    public Vector shotLog = new Vector();
    public Ball[] balls = null;
    /** Bit i is set while ball i is on the table */
    public int activeBallMask = 0;
    /** The camera looks at cameraMove from cueDistance behind (turned by cueAngle) and cueHeight up */
    public float cueAngle = 0;
    public int cueDistance = 0;
    public int cueHeight = 0;
    public int cameraMoveX = 0;
    public int cameraMoveY = 0;
    public int cameraMoveZ = 0;
    public Stick cue = null;

    ReplayPlayer replay = new ReplayPlayer(this);
    FpsCounter fpsCounter = new FpsCounter();
    int phase = OVER;
    boolean humanTurn = true;
    boolean humanWon = false;
    /** A string shown mid-screen (foul, win, loss), or -1 */
    int message = -1;
    /** The balls the current shot potted */
    int pottedMask = 0;
    /** The power the computer swings to */
    float aiPower = 0;

    // The table as it was before a replay: per ball position, velocity and active flag
    float[][] snapshot = new float[16][];
    int snapshotStatus;
    int snapshotMask;
    int snapshotMessage;
    boolean snapshotTurn;
    float snapshotHeading;

    public PoolGame(GameCanvas canvas) {
        instance = this;
        this.canvas = canvas;
        // The title screen turns the first table, so its room and halves load before the menus.
        MessageBox.canvas = canvas;
        MessageBox.loadPoolRoom(AngleMath.mapModels[0], AngleMath.textures[0], 2);
        MessageBox.loadPoolTable(AngleMath.models[0], AngleMath.textures[0], 2);
        // The canvas reads the HUD image (item 0) and the menu image (item 1) from the packed file.
        canvas.resourceCache = new ResourceLoader();
        canvas.resourceCache.ref = getClass();
        canvas.resourceCache.filePath = "/images.pak";
        canvas.resourceCache.type = 0;
        // The unlocked table count is read from the save when the screen is made, before any
        // match.
        AngleMath.unlockedLevel = SaveStore.loadByte();
    }

    public static void log(String text) {
        System.out.println(text);
    }

    public static void message(String text) {
        System.out.println(text);
    }

    public static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    public static int absToInt(float value) {
        return (int) Math.abs(value);
    }

    /**
     * Replaces animModel with the given figure, texture and action, placed in front of viewCamera.
     */
    public static void loadPoolRoom3(String modelPath, String actionPath, String texturePath) {
        if (animModel != null) {
            animModel.dispose();
        }
        // Cleared before the load, so a model that fails to load leaves animModel null rather than
        // pointing at the disposed one.
        animModel = null;
        try {
            animModel = new MascotModel(modelPath, texturePath, actionPath, 0);
            animModel.setCenter(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
            animModel.setPerspective(MessageBox.nearPlane, MessageBox.farPlane, GameCanvas.screenWidth * 2 / 3, GameCanvas.screenHeight);
            animModel.setRotationX(-90.0F);
            animModel.setTranslateZ(1500.0);
        } catch (Exception e) {
            log("Exception in loadPoolRoom3");
        }
    }

    /**
     * Starts a match on the table chosen in table select (bits 4-7 of AngleMath.menus).
     */
    public static void startGame() {
        instance.newMatch();
    }

    void newMatch() {
        // The same index picks the room, both table halves and their texture.
        int table = AngleMath.getSecondNibble();
        MessageBox.loadPoolRoom(AngleMath.mapModels[table], AngleMath.textures[table], 2);
        MessageBox.loadPoolTable(AngleMath.models[table], AngleMath.textures[table], 2);
        // Ball indexes (and their status bits) come from instanceCount, so each match counts from 0.
        Ball.instanceCount = 0;
        balls = new Ball[16];
        for (int i = 0; i < balls.length; i++) {
            balls[i] = new Ball("/textures/balls.bmp");
            // Ball i takes cell (i % 7, i / 7) of a sheet seven cells wide, right and bottom edges
            // inclusive; ball 15 takes column 1 of row 2.
            balls[i].setPlacement((i % 7) * Ball.frameWidth, (i / 7) * Ball.frameHeight, (i % 7 + 1) * Ball.frameWidth - 1, (i / 7 + 1) * Ball.frameHeight - 1);
            balls[i].setCenter(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
        }
        balls[0].setPosition(SPOT_X, 0, SPOT_Z);
        // Row r holds r + 1 balls, 15 over five rows, taken from RACK in order.
        for (int row = 0, n = 0; row < 5; row++) {
            for (int j = 0; j <= row; j++, n++) {
                // Neighbours in a row are 224 apart and rows 194 apart (about 224 * sqrt(3) / 2),
                // so each ball sits 224 from the two ahead of it. Row 2, place 1 is the black at
                // (40, 1788).
                balls[RACK[n]].setPosition(SPOT_X + (2 * j - row) * 112, 0, RACK_Z + row * 194);
            }
        }
        if (cue != null) {
            cue.dispose();
        }
        try {
            cue = new Stick("/textures/stick.bmp");
        } catch (Exception e) {
            log("Exception loading the cue");
        }
        cue.setCenter(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
        cue.initAngle(0, 0);
        shotLog.removeAllElements();
        shotStatus = 0;
        // All 16 bits set: the cue ball and balls 1-15 are on the table.
        activeBallMask = 0xFFFF;
        // Any value of playerBreaks but 1 gives the computer the break.
        humanTurn = AngleMath.playerBreaks == 1;
        humanWon = false;
        message = -1;
        paused = false;
        log("Match on table " + table + ": " + (humanTurn ? "human" : "computer") + " breaks");
        startTurn();
    }

    void startTurn() {
        phase = AIM;
        pottedMask = 0;
        // Every turn starts with no power and the cue shown again, since the strike hid it.
        cue.setPower(0);
        cue.setVisible(true);
        cue.moveBall(balls[0]);
        if (!humanTurn) {
            aimComputer();
        }
    }

    /**
     * Turns the cue from the cue ball to the computer's first ball on the table (the black once
     * its group is down) and picks a power for the distance.
     */
    void aimComputer() {
        Ball target = balls[15];
        // Counting down and overwriting keeps the lowest-numbered ball of the computer's group
        // still on the table. With none left, the black stays the target.
        for (int i = 14; i > 0; i--) {
            if ((groupMask(1 - AngleMath.humanSide) & activeBallMask & (1 << i)) != 0) {
                target = balls[i];
            }
        }
        Vector3 toTarget = new Vector3(target.getX() - balls[0].getX(), 0, target.getZ() - balls[0].getZ());
        Vector3 direction = toTarget.normalized();
        // Stick.fillVelocity strikes along (-sin, cos) of the heading.
        cue.rotateBy(AngleMath.angleDegrees(direction.getZ(), -direction.getX()) - cue.getHeading());
        // Power grows with the square root of the distance, before the cap at Stick.maxPower. A
        // distance of 1000 gives sqrt(12 * 2500) / 40 = 4.33, and even 0 gives about 2.74.
        aiPower = Math.min(Stick.maxPower, (float) Math.sqrt(12 * (1.5f * toTarget.length() + 1000)) / 40);
        log("Computer aims at " + target + " with power " + aiPower);
    }

    public void update() {
        // call once per frame in the game loop
        fpsCounter.tick();
        // While paused nothing moves and only FIRE resumes; the keys are cleared so that press is
        // not also read by the turn.
        if (paused) {
            if (GameCanvas.isKeyHeld(GameCanvas.KEY_FIRE)) {
                GameCanvas.clearKeys();
                paused = false;
            }
            return;
        }
        if (GameCanvas.isKeyHeld(GameCanvas.KEY_SOFT_RIGHT)) {
            GameCanvas.clearKeys();
            paused = true;
            return;
        }
        // State 6 is the replay, as paintHud also reads it; the match's phase waits untouched
        // until the replay ends.
        if (AngleMath.state == 6) {
            replay.step();
            return;
        }
        switch (phase) {
            case AIM:
                // The computer's aim was set by aimComputer in startTurn, so it goes straight to
                // the swing.
                if (!humanTurn) {
                    phase = SWING;
                } else if (GameCanvas.isKeyHeld(GameCanvas.KEY_LEFT)) {
                    // Held keys turn the cue one degree per frame; updateCamera reads the heading
                    // in degrees.
                    cue.rotateBy(1);
                } else if (GameCanvas.isKeyHeld(GameCanvas.KEY_RIGHT)) {
                    cue.rotateBy(-1);
                } else if (GameCanvas.isKeyHeld(GameCanvas.KEY_FIRE)) {
                    // The key is cleared so the same press does not also end the swing, which
                    // stops on FIRE.
                    GameCanvas.clearKeys();
                    phase = SWING;
                } else if (GameCanvas.isKeyHeld(GameCanvas.KEY_HASH) && shotLog.size() > 0) {
                    GameCanvas.clearKeys();
                    startReplay();
                    return;
                }
                cue.moveBall(balls[0]);
                break;
            case SWING:
                cue.swing();
                // The human stops the rising power with FIRE; the computer stops once it reaches
                // aiPower.
                if (humanTurn ? GameCanvas.isKeyHeld(GameCanvas.KEY_FIRE) : cue.getPower() >= aiPower) {
                    GameCanvas.clearKeys();
                    shoot();
                }
                break;
            case STRIKE:
                strike();
                break;
            case ROLL:
                roll();
                // The shot ends on the first frame after roll with no moving-ball bit set.
                if (shotStatus == 0) {
                    endShot();
                }
                break;
            default:
                // OVER: the result message stays up until FIRE leaves the match.
                if (GameCanvas.isKeyHeld(GameCanvas.KEY_FIRE)) {
                    GameCanvas.clearKeys();
                    leave();
                    return;
                }
                break;
        }
        // Behind the cue ball, turned with the cue
        viewAngleX = 20;
        viewAngleY = 0;
        cueAngle = cue.getHeading();
        cueDistance = 1500;
        cueHeight = 500;
        // The ball's z goes to cameraMoveX and its x to cameraMoveZ. updateCamera pairs these with
        // the cosine and sine of the heading, so the two must change together.
        cameraMoveX = (int) balls[0].getZ();
        cameraMoveY = (int) balls[0].getY();
        cameraMoveZ = (int) balls[0].getX();
        updateCamera();
    }

    /**
     * Records the shot, then strikes it over the next updates as ReplayPlayer strikes a recorded
     * one, so that its replay rolls the same.
     */
    void shoot() {
        // The frame is taken before the strike steps begin, so it holds the table, camera and
        // power as the shot was struck.
        shotLog.addElement(new ReplayFrame(this));
        cue.updateDrag();
        message = -1;
        // STRIKE runs over the next updates until the cue's energy is spent.
        phase = STRIKE;
        log((humanTurn ? "Human" : "Computer") + " shot " + shotLog.size() + ": power " + cue.getPower() + ", heading " + cue.getHeading());
    }

    void strike() {
        // While consumeEnergy returns true the cue is still moving in. The ball gets its velocity
        // only on the update it returns false.
        if (cue.consumeEnergy()) {
            cue.pushBall(balls[0]);
        } else {
            float[] impulse = new float[2];
            cue.fillVelocity(impulse);
            // impulse holds the x and z parts, in that order, matching the addVelocity call below.
            balls[0].applyImpulse(impulse, 0, 0);
            balls[0].addVelocity(impulse[0], 0f, impulse[1]);
            balls[0].updateSleep();
            cue.setPower(0f);
            cue.setVisible(false);
            play(1);
            phase = ROLL;
        }
    }

    /**
     * Moves every ball on the table one step, as ReplayPlayer.step does.
     */
    void roll() {
        for (int i = 0; i < balls.length; i++) {
            if (!balls[i].isActive()) {
                continue;
            }
            balls[i].updatePhysics();
            if (balls[i].isInPit()) {
                balls[i].deactivate();
                // A potted cue ball is moved to a fixed place until endShot puts it back on its
                // spot.
                if (i == 0) {
                    balls[0].setPosition(0, -80, -5);
                }
                // The ball leaves the active set and joins this shot's potted set, which endShot
                // judges.
                activeBallMask &= ~(1 << i);
                pottedMask |= 1 << i;
                log("Potted ball " + i);
                play(2);
            } else {
                // Collisions and bounds are tested only from a moving ball, so two resting balls
                // are never checked against each other.
                if ((shotStatus & balls[i].bit) != 0) {
                    for (int t = 0; t < balls.length; t++) {
                        if (t != i && balls[t].isActive()) {
                            balls[i].checkCollision(balls[t]);
                        }
                    }
                }
                if ((shotStatus & balls[i].bit) != 0) {
                    balls[i].clampBounds();
                }
            }
        }
        // Sleep is updated only after every ball has moved and collided this step.
        for (int i = 0; i < balls.length; i++) {
            if (balls[i].isActive()) {
                balls[i].updateSleep();
            }
        }
    }

    /**
     * The shooter keeps the turn after potting one of his balls without a foul. A potted cue ball
     * is a foul and goes back to its spot. The black wins once the shooter's balls are all down
     * and loses before.
     */
    void endShot() {
        // The shooter's group: the human's side on his turn, the other one on the computer's.
        int group = humanTurn ? AngleMath.humanSide : 1 - AngleMath.humanSide;
        // Only a potted cue ball is a foul.
        boolean foul = (pottedMask & 1) != 0;
        if (foul) {
            balls[0].setPosition(SPOT_X, 0, SPOT_Z);
            balls[0].setActive(true);
            activeBallMask |= 1;
            message = TEXT_FOUL;
        }
        log("Shot over: potted " + Integer.toHexString(pottedMask) + ", on table " + Integer.toHexString(activeBallMask));
        if ((pottedMask & (1 << 15)) != 0) {
            // Balls potted on this shot are already off activeBallMask, so clearing the group and
            // potting the black together wins. The cue ball going down with the black changes
            // nothing here. humanWon is true when the human shot after clearing, or the computer
            // shot before clearing.
            humanWon = ((activeBallMask & groupMask(group)) == 0) == humanTurn;
            message = humanWon ? TEXT_WIN : TEXT_LOSS;
            phase = OVER;
            log(humanWon ? "Human wins" : "Computer wins");
            play(humanWon ? 7 : 8);
            return;
        }
        // The turn passes on a foul or when none of the shooter's own balls went down; the
        // opponent's balls alone do not keep it.
        if (foul || (pottedMask & groupMask(group)) == 0) {
            humanTurn = !humanTurn;
        }
        startTurn();
    }

    static int groupMask(int group) {
        // Group 0 is balls 1-7 and any other value is balls 8-14. Neither group holds the cue ball
        // or the black.
        return group == 0 ? 0x00FE : 0x7F00;
    }

    int ballsLeft(int group) {
        int count = 0;
        for (int i = 1; i < 15; i++) {
            if ((activeBallMask & groupMask(group) & (1 << i)) != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * A win opens the next table and goes to the bartender, a loss back to table select.
     */
    void leave() {
        paused = false;
        if (humanWon) {
            int table = AngleMath.getSecondNibble();
            // Only tables 0-2 unlock a next one, and the saved level only rises: a win on table 1
            // with level 1 saves 2.
            if (table < 3 && AngleMath.unlockedLevel <= table) {
                AngleMath.unlockedLevel = (byte) (table + 1);
                SaveStore.saveByte(AngleMath.unlockedLevel);
            }
            MessageBox.setScreen((byte) 7);
        } else {
            MessageBox.setScreen((byte) 2);
        }
        GameCanvas.currentScreen = 0;
    }

    static void play(int soundID) {
        if (soundOn) {
            SoundManager.playSound((byte) soundID);
        }
    }

    /**
     * Keeps the table as it is and replays the last shot from the table it was struck on.
     */
    void startReplay() {
        for (int i = 0; i < balls.length; i++) {
            // Seven values per ball: position x, y, z, velocity x, y, z, then 1 or 0 for active.
            // restoreSnapshot reads them in this order.
            snapshot[i] = new float[] { balls[i].getX(), balls[i].getY(), balls[i].getZ(), balls[i].getVelX(), balls[i].getVelY(), balls[i].getVelZ(), balls[i].isActive() ? 1 : 0 };
        }
        snapshotStatus = shotStatus;
        snapshotMask = activeBallMask;
        snapshotTurn = humanTurn;
        snapshotMessage = message;
        snapshotHeading = cue.getHeading();
        // Balls potted since the last shot are put back, as the table stood when it was struck.
        activeBallMask = ((ReplayFrame) shotLog.lastElement()).activeBallMask;
        for (int i = 0; i < balls.length; i++) {
            balls[i].setActive((activeBallMask & (1 << i)) != 0);
        }
        // The replay starts at the last logged shot.
        replay.start(shotLog.size() - 1);
    }

    /**
     * Puts the table back as it was before the replay; the same player is to shoot.
     */
    public void restoreSnapshot() {
        for (int i = 0; i < balls.length; i++) {
            balls[i].setPosition(snapshot[i][0], snapshot[i][1], snapshot[i][2]);
            balls[i].setVelocity(snapshot[i][3], snapshot[i][4], snapshot[i][5]);
            balls[i].setActive(snapshot[i][6] != 0);
        }
        shotStatus = snapshotStatus;
        activeBallMask = snapshotMask;
        humanTurn = snapshotTurn;
        message = snapshotMessage;
        // The heading comes back with tilt 0; startTurn then re-aims if the computer is to shoot.
        cue.initAngle(snapshotHeading, 0);
        startTurn();
        log("Replay over");
    }

    /**
     * Places viewCamera from the view angles, the cue values and the camera move.
     */
    public void updateCamera() {
        // Heading 0 puts the camera 1500 below cameraMoveX in x; heading 90 puts it 1500 above
        // cameraMoveZ in z. cueHeight is subtracted from y.
        double angle = cueAngle * Math.PI / 180;
        viewCamera.setRotationX(viewAngleX);
        viewCamera.setRotationY(viewAngleY + cueAngle);
        viewCamera.setOffsetX(cameraMoveX - (int) (cueDistance * Math.cos(angle)));
        viewCamera.setOffsetY(cameraMoveY - cueHeight);
        viewCamera.setOffsetZ(cameraMoveZ + (int) (cueDistance * Math.sin(angle)));
    }

    public void paint2(Graphics g) {
        if (paused) {
            paintPause(g);
            return;
        }
        // release runs only after a successful bind. The HUD is drawn after release, so its 2D
        // calls fall outside the 3D binding.
        boolean bound = false;
        try {
            g3d.bind(g);
            bound = true;
            AffineTrans view = viewCamera.getViewTransform();
            roomModel.animate(view, 0L);
            tableModel.animate(view, 0L);
            tableModelMirror.animate(view, 0L);
            roomModel.render(g3d, 0, 0, effect);
            tableModel.render(g3d, 0, 0, effect);
            tableModelMirror.render(g3d, 0, 0, effect);
            for (int i = 0; i < balls.length; i++) {
                // Potted balls are inactive and not drawn.
                if (balls[i].isActive()) {
                    balls[i].updateTransform(view);
                    balls[i].render(g3d, effect);
                }
            }
            cue.transform(view);
            cue.render(g3d, effect);
            g3d.flush();
        } catch (Exception e) {
            log("Exception in PoolGame.paint2");
        } finally {
            if (bound) {
                g3d.release(g);
            }
        }
        paintHud(g);
    }

    /**
     * The HUD image, whose turn it is (or the replay), each side's balls left, the power while
     * swinging and the message.
     */
    void paintHud(Graphics g) {
        int w = GameCanvas.screenWidth;
        if (canvas.hudImage != null) {
            g.drawImage(canvas.hudImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        String text = TextRenderer.getString(AngleMath.state == 6 ? TEXT_REPLAY : humanTurn ? TEXT_YOUR_TURN : TEXT_CPU_TURN);
        TextRenderer.drawFontText(text, (w - TextRenderer.measureText(text)) / 2, 2, 2, g);
        text = TextRenderer.getString(TEXT_YOU) + " " + ballsLeft(AngleMath.humanSide) + "  " + TextRenderer.getString(TEXT_CPU) + " " + ballsLeft(1 - AngleMath.humanSide);
        TextRenderer.drawFontText(text, (w - TextRenderer.measureText(text)) / 2, TextRenderer.cTextHeight + 4, 1, g);
        if (phase == SWING) {
            TextRenderer.drawFontText(TextRenderer.getString(TEXT_POWER), 5, GameCanvas.screenHeight - TextRenderer.cTextHeight - 10, 1, g);
            g.setColor(255, 0, 0);
            // At full power the bar spans w - 10 pixels and is capped there; on a 176-wide screen,
            // half power draws 83.
            g.fillRect(5, GameCanvas.screenHeight - 8, (int) ((w - 10) * Math.min(cue.getPower(), Stick.maxPower) / Stick.maxPower), 5);
        }
        if (message >= 0) {
            text = TextRenderer.getString(message);
            TextRenderer.drawFontText(text, (w - TextRenderer.measureText(text)) / 2, GameCanvas.screenHeight / 2, 2, g);
        }
    }

    /**
     * The pause screen: the menu image and its text.
     */
    public void paintPause(Graphics g) {
        if (canvas.menuImage != null) {
            g.drawImage(canvas.menuImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        String text = TextRenderer.getString(TEXT_PAUSED);
        TextRenderer.drawFontText(text, (GameCanvas.screenWidth - TextRenderer.measureText(text)) / 2, GameCanvas.screenHeight / 2 - 20, 2, g);
        text = TextRenderer.getString(TEXT_RESUME);
        TextRenderer.drawFontText(text, (GameCanvas.screenWidth - TextRenderer.measureText(text)) / 2, GameCanvas.screenHeight / 2, 1, g);
    }

    /**
     * Hidden: the match pauses.
     */
    public void finish() {
        paused = true;
    }

    /**
     * Shown again: the match stays paused until FIRE.
     */
    public void start() {
    }
}
