import javax.microedition.lcdui.Image;

/**
 * Drives a match on the game screen from a test, the canvas's timer held: the test runs the
 * screen's updates and presses its keys.
 */
class Match {
    static final int FIRE = Phone.FIRE;
    /** A place in the corner pocket at the head of the table */
    static final float[] POCKET = { 1250, -2595 };
    static PoolGame game;

    /** Starts a match as the toss does. */
    static void startMatch(int table, boolean humanBreaks) {
        // The table number sits from bit 4 up; the low four bits are left zero.
        AngleMath.menus = table << 4;
        AngleMath.playerBreaks = (byte) (humanBreaks ? 1 : 0);
        PoolGame.startGame();
        GameCanvas.currentScreen = 1;
    }

    /** Leaves only the given balls on the table, at the given (x, z). */
    static void table(int[] balls, float[][] places) {
        game.activeBallMask = 0;
        for (int i = 0; i < 16; i++) {
            game.balls[i].setActive(false);
            // Every ball is first parked below the table, so balls left out keep no place from the
            // rack.
            game.balls[i].setPosition(0, -80, -5);
        }
        for (int i = 0; i < balls.length; i++) {
            game.balls[balls[i]].setActive(true);
            game.balls[balls[i]].setPosition(places[i][0], 0, places[i][1]);
            // Bit i stands for ball i and must agree with its active flag.
            game.activeBallMask |= 1 << balls[i];
        }
    }

    /** The human turns the cue to the heading, swings to the power and strikes; the balls roll until they stop. */
    static void humanShoots(float heading, float power) throws Exception {
        // rotateBy takes a change in heading, so the difference from the current heading turns the
        // cue to the absolute heading.
        game.cue.rotateBy(heading - game.cue.getHeading());
        key(FIRE);
        // The loop stops on the first update that reaches the power, so the struck power can
        // overshoot it.
        while (game.cue.getPower() < power) {
            game.update();
        }
        key(FIRE);
        untilStill();
    }

    static void untilStill() {
        // The 5000-update cap ends a shot that never settles instead of hanging the test.
        for (int i = 0; i < 5000 && (game.phase == PoolGame.STRIKE || game.phase == PoolGame.ROLL); i++) {
            game.update();
        }
    }

    static void update(int updates) {
        for (int i = 0; i < updates; i++) {
            game.update();
        }
    }

    static void key(int keyCode) {
        hold(keyCode, 1);
    }

    static void hold(int keyCode, int updates) {
        // The key stays down for the given number of updates, then is released.
        Phone.midlet.canvas.keyPressed(keyCode);
        update(updates);
        Phone.midlet.canvas.keyReleased(keyCode);
    }

    /**
     * The pixels come back row by row, so the pixel at (x, y) is at y * screenWidth + x.
     */
    static int[] paint() {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        game.paint2(image.getGraphics());
        int[] rgb = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
        image.getRGB(rgb, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        return rgb;
    }
}
