/*
 * Plays one shot of a match while the canvas's timer is held, replays it with the # key, and
 * checks the replay against the live result. The tests run in name order and share the game, the
 * shot count and the saved table in static fields. Test a starts the replay, b steps it, c runs it
 * to its end, and d lets the game go on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The # key replays the last shot with the same physics and then puts the table back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReplayTest extends Match {
    /**
     * Each ball's x, y, z and on-table flag after the live shot, compared with the table during
     * and after the replay.
     */
    static float[][] before;
    /**
     * shotLog's size after the live shot; the replay must not add to it.
     */
    static int shots;

    @Test
    public void a_hashOnTheHumansTurnStartsTheReplayOfTheLastShot() throws Exception {
        Phone.toMainMenu();
        // With the timer held, only the test's key and update calls move the game.
        Phone.holdTimer();
        game = PoolGame.instance;
        startMatch(0, true);
        // With no shot logged, # leaves state 0.
        key(Canvas.KEY_POUND);
        assertEquals("no shot yet", 0, AngleMath.state);
        // the break also pots ball 1, so the human keeps the turn
        game.balls[1].setPosition(POCKET[0], 0, POCKET[1]);
        humanShoots(-2, 8);
        assertFalse(game.balls[1].isActive());
        assertTrue(game.humanTurn);
        shots = game.shotLog.size();
        before = table();
        key(Canvas.KEY_POUND);
        // State 6 is the replay. It starts at the last logged frame, which has already put the
        // balls at its recorded positions.
        assertEquals(6, AngleMath.state);
        assertEquals(shots - 1, game.replay.frameIndex);
        ReplayFrame last = (ReplayFrame) game.shotLog.lastElement();
        assertEquals(last.ballX[0][2], game.balls[0].getZ(), 0);
        assertEquals(last.ballX[7][0], game.balls[7].getX(), 0);
        String text = TextRenderer.getString(PoolGame.TEXT_REPLAY);
        int[] screen = paint();
        // Scans row 5 for the first white pixel, which must be where the centred text starts. On a
        // 176-wide screen, a 60-pixel text starts at x 58.
        int x = 0;
        while ((screen[GameCanvas.screenWidth * 5 + x] & 0xFFFFFF) != 0xFFFFFF) {
            x++;
        }
        assertEquals("the HUD says replay", (GameCanvas.screenWidth - TextRenderer.measureText(text)) / 2, x);
    }

    @Test
    public void b_updatesStepTheReplayWithItsCamera() throws Exception {
        update(8);
        assertEquals(6, AngleMath.state);
        assertEquals(5400, game.cueHeight);
        assertEquals(-5400, PoolGame.viewCamera.getOffsetY());
        assertEquals(shots, game.shotLog.size());
        assertTrue(game.humanTurn);
    }

    @Test
    public void c_theReplayedShotEndsWhereTheLiveShotDid() throws Exception {
        // The 5000-update bound makes a replay that never ends fail instead of hanging.
        for (int i = 0; i < 5000 && !game.replay.isShotOver; i++) {
            game.update();
        }
        assertTrue(game.replay.isShotOver);
        assertSameTable(table());
    }

    @Test
    public void d_afterTheReplayTheTableIsBackAndTheGameGoesOn() throws Exception {
        // One more update ends the replay and returns to state 0.
        game.update();
        assertEquals(0, AngleMath.state);
        assertSameTable(table());
        assertTrue(game.humanTurn);
        assertEquals(PoolGame.AIM, game.phase);
        // A further shot adds exactly one entry, so the replay left the log as it was.
        humanShoots(0, 1);
        assertEquals(shots + 1, game.shotLog.size());
    }

    static void assertSameTable(float[][] balls) {
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals("ball " + i, before[i][j], balls[i][j], 0);
            }
        }
    }

    /** Every ball's position and whether it is on the table. */
    static float[][] table() {
        float[][] balls = new float[16][];
        for (int i = 0; i < 16; i++) {
            Ball ball = game.balls[i];
            balls[i] = new float[] { ball.getX(), ball.getY(), ball.getZ(), ball.isActive() ? 1 : 0 };
        }
        return balls;
    }
}
