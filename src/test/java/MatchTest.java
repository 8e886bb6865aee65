/*
 * Tests a pool match on the game screen with the canvas's timer held, so each screen update is one
 * the test runs itself. JUnit runs the methods in name order, and they share state: a_ reaches the
 * main menu, holds the timer and sets the static game every later test uses, and c_ continues the
 * shot b_ struck. Most later tests start a fresh match, keep only a few balls with table(), shoot
 * with humanShoots and check the turn, the masks, the message, the screens and the sounds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A match against the table's girl. The canvas's timer is held and the tests run the game
 * screen's updates themselves, so every shot rolls the same way each time.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest extends Match {

    @Test
    public void a_startGameRacksSixteenBallsOnTheChosenTable() throws Exception {
        // Only this test sets game, so it must run first.
        Phone.toMainMenu();
        Phone.holdTimer();
        game = PoolGame.instance;
        for (int match = 0; match < 2; match++) {
            // Match 0 has the human break and match 1 the computer, so both values of playerBreaks
            // are checked.
            startMatch(2, match == 0);
            assertEquals(16, game.balls.length);
            for (int i = 0; i < 16; i++) {
                // The second match also expects 0 to 15 here, because newMatch sets
                // Ball.instanceCount back to 0 before it makes the balls.
                assertEquals(i, game.balls[i].index);
                assertTrue(game.balls[i].isActive());
                assertEquals(0, game.balls[i].getVelX() + game.balls[i].getVelZ(), 0);
                // The cue ball starts on SPOT_Z (-1300) and the rack's rows start at RACK_Z
                // (1400), so the sign of z tells them apart.
                assertTrue("racked at the far end", i == 0 ? game.balls[i].getZ() < 0 : game.balls[i].getZ() > 0);
            }
            assertEquals(0xFFFF, game.activeBallMask);
            assertEquals(0, PoolGame.shotStatus);
            assertEquals(0, game.shotLog.size());
            assertEquals(match == 0, game.humanTurn);
            assertNotNull(PoolGame.roomModel);
            assertNotNull(PoolGame.tableModelMirror);
        }
    }

    @Test
    public void b_humanAimsSwingsAndStrikesARecordedShot() throws Exception {
        startMatch(0, true);
        // Each update with LEFT held turns the cue by +1 degree and each with RIGHT by -1, so 10
        // updates give 10 and 12 more give 10 - 12 = -2.
        hold(Phone.LEFT, 10);
        assertEquals(10, game.cue.getHeading(), 0.01);
        hold(Phone.RIGHT, 12);
        assertEquals(-2, game.cue.getHeading(), 0.01);
        // FIRE in AIM clears the keys, so the same press does not also strike in SWING.
        key(FIRE);
        assertEquals(PoolGame.SWING, game.phase);
        update(20);
        assertTrue(game.cue.getPower() > 0);
        key(FIRE);
        assertEquals(PoolGame.STRIKE, game.phase);
        assertEquals(1, game.shotLog.size());
        ReplayFrame shot = (ReplayFrame) game.shotLog.elementAt(0);
        // The frame is recorded by shoot before any strike update, so the cue ball is still on its
        // spot.
        assertEquals(-1300, shot.ballX[0][2], 0);
        assertEquals(game.balls[5].getX(), shot.ballX[5][0], 0);
        assertEquals(35, shot.ballHeight[5]);
        assertEquals(-2, shot.initAngleX, 0.01);
        assertTrue(shot.cuePower > 0);
        // At this power, Stick.consumeEnergy stays true for three strike updates, during which
        // only the cue moves; the fourth applies the impulse and enters ROLL.
        update(3);
        assertEquals("the cue pushes in first", 0, game.balls[0].getVelZ(), 0);
        update(1);
        assertEquals(PoolGame.ROLL, game.phase);
        // The stroke goes along (-sin, cos) of the heading at 40 per unit of power; for power 1 at
        // -2 degrees that is z ≈ 39.98 and x ≈ 1.40.
        assertEquals(shot.cuePower * 40 * Math.cos(-2 * Math.PI / 180), game.balls[0].getVelZ(), 0.01);
        assertEquals(shot.cuePower * 40 * Math.sin(-2 * Math.PI / 180), -game.balls[0].getVelX(), 0.01);
    }

    @Test
    public void c_ballsRollUntilTheyAllStop() throws Exception {
        // Without a new match, this carries on the roll b_ started.
        float z = game.balls[0].getZ();
        float speed = game.balls[0].getVelZ();
        update(1);
        // One update moves the ball by its velocity, and only then does friction lower the speed.
        assertEquals(z + speed, game.balls[0].getZ(), 0.01);
        assertTrue("friction", game.balls[0].getVelZ() < speed);
        untilStill();
        assertEquals(0, PoolGame.shotStatus);
        // Ball 1 is the rack's apex on RACK_Z, so any move of more than 1 shows the break reached
        // the rack.
        assertNotEquals("the rack was hit", PoolGame.RACK_Z, game.balls[1].getZ(), 1);
        for (int i = 0; i < 16; i++) {
            assertEquals(0, game.balls[i].getVelX() + game.balls[i].getVelZ(), 0);
            assertEquals(game.balls[i].isActive(), (game.activeBallMask & 1 << i) != 0);
        }
    }

    @Test
    public void d1_pottingOwnBallKeepsTheTurn() throws Exception {
        startMatch(0, true);
        // The test expects a ball placed at POCKET to be potted during this shot, and ball 1 to be
        // in the human's group.
        table(new int[] { 0, 1, 9 }, new float[][] { { 40, 0 }, POCKET, { 40, 1500 } });
        humanShoots(0, 1);
        // 0x0201 is bits 0 and 9: the cue ball and ball 9 are left.
        assertEquals(0x0201, game.activeBallMask);
        assertFalse(game.balls[1].isActive());
        assertTrue(game.humanTurn);
        assertEquals(PoolGame.AIM, game.phase);
    }

    @Test
    public void d2_pottingNoneOrOnlyTheOthersBallPassesTheTurn() throws Exception {
        startMatch(0, true);
        // Ball 9 is expected to be in the computer's group, so potting it alone gives the turn
        // away.
        table(new int[] { 0, 1, 9 }, new float[][] { { 40, 0 }, { 40, 1500 }, POCKET });
        humanShoots(0, 1);
        assertFalse(game.balls[9].isActive());
        assertFalse(game.humanTurn);
        startMatch(0, true);
        table(new int[] { 0, 1, 9 }, new float[][] { { 40, 0 }, { 40, 1500 }, { -600, 1500 } });
        humanShoots(0, 1);
        assertFalse(game.humanTurn);
    }

    @Test
    public void d3_pottingTheCueBallIsAFoulThatRespotsIt() throws Exception {
        startMatch(0, true);
        // The cue ball sits near the corner pocket and heading 180 sends it toward -z, into the
        // pocket.
        table(new int[] { 0, 1, 9 }, new float[][] { { 1250, -2200 }, { 40, 1500 }, { -600, 1500 } });
        humanShoots(180, 4);
        assertTrue(game.balls[0].isActive());
        assertEquals(PoolGame.SPOT_Z, game.balls[0].getZ(), 0);
        assertEquals(0, game.balls[0].getY(), 0);
        // 0x0203 is the respotted cue ball plus balls 1 and 9.
        assertEquals(0x0203, game.activeBallMask);
        assertEquals(PoolGame.TEXT_FOUL, game.message);
        assertFalse(game.humanTurn);
    }

    @Test
    public void d4_theBlackWinsOnlyAfterTheShootersBalls() throws Exception {
        startMatch(0, true);
        // With no human ball left, potting the black wins. In the second case ball 1 remains, so
        // endShot compares false with humanTurn true and gives a loss.
        table(new int[] { 0, 9, 15 }, new float[][] { { 40, 0 }, { -600, 1500 }, POCKET });
        humanShoots(0, 1);
        assertEquals(PoolGame.OVER, game.phase);
        assertTrue("the human's balls are down", game.humanWon);
        assertEquals(PoolGame.TEXT_WIN, game.message);
        startMatch(0, true);
        table(new int[] { 0, 1, 9, 15 }, new float[][] { { 40, 0 }, { 600, 1500 }, { -600, 1500 }, POCKET });
        humanShoots(0, 1);
        assertEquals(PoolGame.OVER, game.phase);
        assertFalse(game.humanWon);
        assertEquals(PoolGame.TEXT_LOSS, game.message);
    }

    @Test
    public void e_computerAimsAtItsBallAndShootsTheSameWay() throws Exception {
        startMatch(0, false);
        // aimComputer picks the computer's lowest-numbered ball still on the table, here ball 9.
        // From the cue ball at (40, 0) that is (-940, 1300), the expected strike direction below.
        table(new int[] { 0, 1, 9, 15 }, new float[][] { { 40, 0 }, { 40, 1500 }, { -900, 1300 }, { 600, 900 } });
        game.startTurn();
        // On the computer's turn one update leaves AIM for SWING.
        update(1);
        assertEquals(PoolGame.SWING, game.phase);
        double heading = game.cue.getHeading() * Math.PI / 180;
        double length = Math.hypot(-940, 1300);
        assertEquals(-940 / length, -Math.sin(heading), 0.02);
        assertEquals(1300 / length, Math.cos(heading), 0.02);
        // The computer swings until the power reaches aiPower and then shoots.
        while (game.phase == PoolGame.SWING) {
            game.update();
        }
        assertEquals(1, game.shotLog.size());
        assertTrue(((ReplayFrame) game.shotLog.elementAt(0)).cuePower >= game.aiPower);
        untilStill();
        assertNotEquals("the target was hit", 1300, game.balls[9].getZ(), 1);
        // With none of the computer's group left, the target stays the black, at (600 - 40, 900) =
        // (560, 900) from the cue ball.
        table(new int[] { 0, 1, 15 }, new float[][] { { 40, 0 }, { 40, 1500 }, { 600, 900 } });
        game.humanTurn = false;
        game.startTurn();
        heading = game.cue.getHeading() * Math.PI / 180;
        assertEquals("once its balls are down, the black", 560 / Math.hypot(560, 900), -Math.sin(heading), 0.02);
    }

    @Test
    public void f_screenDrawsTheTableFromBehindTheCueBallAndTheHud() throws Exception {
        startMatch(0, true);
        update(1);
        // The camera's x offset comes from the cosine of cueAngle, so turning the cue 30 degrees
        // moves it.
        int offsetX = PoolGame.viewCamera.getOffsetX();
        hold(Phone.LEFT, 30);
        assertNotEquals("the camera turns with the cue", offsetX, PoolGame.viewCamera.getOffsetX());
        key(FIRE);
        update(5);
        int[] screen = paint();
        assertEquals(0x303030, screen[GameCanvas.screenWidth * 19 + 1] & 0xFFFFFF);
        // The bar is filled 5 pixels high from x = 5 at screenHeight - 8, so this pixel is red
        // once its width reaches 2.
        assertEquals("the power bar", 0xFF0000, screen[GameCanvas.screenWidth * (GameCanvas.screenHeight - 6) + 6] & 0xFFFFFF);
        for (String language : new String[] { "/Fitalian.txt", "/Fenglish.txt" }) {
            TextRenderer.loadLanguage(language);
            // Both language files must hold a string for each of the match's indices, 17 to 27.
            for (int text = PoolGame.TEXT_YOUR_TURN; text <= PoolGame.TEXT_RESUME; text++) {
                assertFalse(language + " " + text, TextRenderer.getString(text).equals(""));
            }
        }
    }

    @Test
    public void g_theEndOpensTheNextTableOrGoesBackToTableSelect() throws Exception {
        startMatch(1, true);
        // Winning on table 1 with level 1 unlocked should raise it to 2 and save it.
        AngleMath.unlockedLevel = 1;
        table(new int[] { 0, 9, 15 }, new float[][] { { 40, 0 }, { -600, 1500 }, POCKET });
        humanShoots(0, 1);
        // In OVER only FIRE leaves, so these updates keep the result.
        update(10);
        assertEquals("the result stays", PoolGame.OVER, game.phase);
        key(FIRE);
        assertEquals(2, AngleMath.unlockedLevel);
        assertEquals(2, SaveStore.loadByte());
        assertEquals(7, MessageBox.screenState);
        assertEquals(0, GameCanvas.currentScreen);
        startMatch(1, true);
        // A loss leaves unlockedLevel as it was and goes back to table select.
        table(new int[] { 0, 1, 15 }, new float[][] { { 40, 0 }, { -600, 1500 }, POCKET });
        humanShoots(0, 1);
        key(FIRE);
        assertEquals(2, AngleMath.unlockedLevel);
        assertEquals(2, MessageBox.screenState);
        assertEquals(0, GameCanvas.currentScreen);
    }

    @Test
    public void h_softRightOrHidingPausesUntilFire() throws Exception {
        startMatch(0, true);
        // FIRE first enters SWING, so the frozen power shows that pausing stops the swing.
        key(FIRE);
        key(Phone.SOFT_RIGHT);
        assertTrue(game.paused);
        float power = game.cue.getPower();
        update(10);
        assertEquals("nothing moves", power, game.cue.getPower(), 0);
        assertEquals(0x202040, paint()[GameCanvas.screenWidth * 200 + 5] & 0xFFFFFF);
        key(FIRE);
        assertFalse(game.paused);
        // as the host does when another screen covers the canvas and when it comes back
        Phone.midlet.canvas.hideNotify();
        assertTrue(game.paused);
        Phone.midlet.canvas.showNotify();
        // start does nothing, so the match stays paused through a tick until FIRE.
        Phone.tick();
        assertTrue("still paused when shown", game.paused);
        Phone.press(FIRE);
        assertFalse(game.paused);
        // The timer is held again for the tests that follow.
        Phone.holdTimer();
    }

    @Test
    public void i_matchSoundsPlayOnlyWithTheOption() throws Exception {
        SoundManager.setFlags(true, true);
        PoolGame.soundOn = true;
        startMatch(0, true);
        SoundManager.currentSound = -1;
        humanShoots(0, 1);
        // play passes the stroke's sound 1 to SoundManager while soundOn is set.
        assertEquals("the stroke", 1, SoundManager.currentSound);
        Player stroke = SoundManager.currentPlayer;
        startMatch(0, true);
        table(new int[] { 0, 1, 9 }, new float[][] { { 40, 0 }, POCKET, { 40, 1500 } });
        humanShoots(0, 1);
        assertEquals("the potted ball", 2, SoundManager.currentSound);
        // The test expects the stroke's player to be closed once the next sound plays.
        assertEquals("the stroke's player let go", Player.CLOSED, stroke.getState());
        SoundManager.setFlags(false, true);
        SoundManager.currentSound = -1;
        humanShoots(0, 1);
        // With the effects flag off, no effect plays even with soundOn set.
        assertEquals("effects off, music on", -1, SoundManager.currentSound);
        assertFalse(SoundManager.isSfxEnabled());
        PoolGame.soundOn = false;
        SoundManager.currentSound = -1;
        humanShoots(0, 1);
        assertEquals(-1, SoundManager.currentSound);
    }

    @Test
    public void j_theLoopCountsFramesPerSecond() throws Exception {
        startMatch(0, true);
        // The canvas's loop runs for 2.5 seconds, long enough for FpsCounter to report a rate.
        Phone.midlet.paused = false;
        Thread.sleep(2500);
        assertTrue(FpsCounter.fps > 0);
        assertSame(game, GameCanvas.screens[GameCanvas.currentScreen]);
    }
}
