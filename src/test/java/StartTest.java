/*
 * Checks the start twice: as the packaged jar in a separate emulator process, and as the shared
 * MIDlet that Phone starts inside the test JVM. The tests run in name order, and each leaves the
 * screen the next one needs. The language menu switches the strings to Italian and opens the
 * title, pausing and hiding keep the title, a key opens the main menu, and the last test quits.
 * The checks read the game classes' static fields and the pixels of the canvas's back buffer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The start, the language menu, the title screen, hiding and exit, in the order a player meets
 * them from the MIDlet's start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a0_theBuiltJarStartsInTheHeadlessHost() throws Exception {
        // Runs the built jars under the current Java with the headless host and record stores in
        // memory. Standard error is merged, so messages from either stream are read.
        Process emulator = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", "target/microemulator.jar", "org.microemu.app.Headless", "--rms", "memory", "target/pool3d.jar")
                .redirectErrorStream(true).start();
        StringBuilder log = new StringBuilder();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(emulator.getInputStream()));
            // Reads until the language menu is logged or the output ends. destroy in finally stops
            // the emulator even if reading throws.
            for (String line; !log.toString().contains("Language menu") && (line = out.readLine()) != null;) {
                log.append(line).append('\n');
            }
        } finally {
            emulator.destroy();
        }
        // Each assertion's message is the whole log, so a failure shows what the emulator printed.
        assertTrue(log.toString(), log.toString().contains("Initing in startApp"));
        assertTrue(log.toString(), log.toString().contains("Language menu"));
        assertFalse(log.toString(), log.toString().contains("Error Loading Model"));
        assertFalse(log.toString(), log.toString().contains("Exception in"));
    }

    @Test
    public void a_startLoadsTheSoundSettingsAndShowsTheLanguageMenu() throws Exception {
        Phone.start();
        Phone.waitFor("the language menu", () -> GameCanvas.currentScreen == 2);
        assertTrue(GameCanvas.screens[2] instanceof LanguageMenu);
        assertNotNull("title tracks preloaded", SoundManager.titleTrack);
        assertEquals(100, SoundManager.getVolume());
    }

    @Test
    public void b_languageMenuPicksTheLanguageOfTheMenus() throws Exception {
        // DOWN moves to item 1, and the soft-key label turns Italian straight away, so the labels
        // follow the selection. DOWN then UP lands back on 1. FIRE loads that language for every
        // menu and for the tables' names.
        LanguageMenu languages = (LanguageMenu) GameCanvas.screens[2];
        assertEquals("english", LanguageMenu.tm.items[0]);
        Phone.press(Phone.DOWN);
        assertEquals(1, LanguageMenu.tm.getSelectedIndex());
        assertEquals("SELEZIONA", LanguageMenu.tm.leftText);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        assertEquals(1, LanguageMenu.tm.getSelectedIndex());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title screen", () -> GameCanvas.currentScreen == 0);
        assertEquals(4, MessageBox.screenState);
        assertEquals("Gioca", AngleMath.menu.items[0]);
        // Translating an Italian string returns it unchanged.
        assertEquals("the loaded strings are their keys", "Gioca", TextRenderer.translate(AngleMath.menu.items[0]));
        assertEquals("Esci", AngleMath.menu.items[4]);
        assertEquals("Suono", MessageBox.menu.items[0]);
        assertEquals("Londra", AngleMath.titles[0]);
        // The language menu's own menu is released once it is left.
        assertNull(languages.menu);
    }

    @Test
    public void c_resumeAfterPauseKeepsTheScreen() throws Exception {
        Object tracks = SoundManager.titleTrack;
        // Calls pauseApp and startApp the way the host would. The settings count as reloaded once
        // titleTrack is a new object, and the sleep lets updates run before the screen is checked.
        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
        Phone.waitFor("the sound settings loaded again", () -> SoundManager.titleTrack != tracks);
        Thread.sleep(200);
        assertEquals(0, GameCanvas.currentScreen);
        assertEquals(4, MessageBox.screenState);
    }

    @Test
    public void d_hidingReleasesTheSoundAndShowingRestartsTheScreensMusic() throws Exception {
        // as the host does when another screen covers the canvas and when it comes back
        Phone.midlet.canvas.hideNotify();
        // Hiding drops the player. Showing starts sound 3, "SplashSound", on the title.
        assertNull(SoundManager.currentPlayer);
        Phone.midlet.canvas.showNotify();
        assertEquals(Player.STARTED, SoundManager.currentPlayer.getState());
        assertEquals(3, SoundManager.currentSound);
        assertEquals("SplashSound", GameCanvas.currentSound);
    }

    @Test
    public void e_titleScreenTurnsTheTableUntilAKeyOpensTheMainMenu() throws Exception {
        assertEquals(4, MessageBox.screenState);
        float angle = MessageBox.cameraAngle;
        // Moving cameraAngle, the colour at row 10, and white ten rows above the bottom together
        // show that the title is animating and drawn.
        Phone.waitFor("the camera turning", () -> MessageBox.cameraAngle != angle);
        Phone.waitFor("title.png drawn", () -> Phone.rowHas(10, 0x203080));
        Phone.waitFor("string 11 at the bottom", () -> Phone.rowHas(GameCanvas.screenHeight - 10, 0xFFFFFF));
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the main menu", () -> MessageBox.screenState == 0);
        // After the title, the player is left prefetched, not started.
        assertEquals(Player.PREFETCHED, SoundManager.currentPlayer.getState());
    }

    @Test
    public void f_exitQuitsFromTheMainMenusLastItem() throws Exception {
        // LEFT from item 0 wraps to item 4, the last.
        Phone.press(Phone.LEFT);
        assertEquals(4, AngleMath.menu.getSelectedIndex());
        Phone.press(Phone.FIRE);
        assertEquals(10, MessageBox.screenState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, MessageBox.screenState);
        assertEquals(4, AngleMath.menu.getSelectedIndex());
        // FIRE opens state 10 again. The next FIRE is only pressed, not ticked, because quitting
        // stops the updates that Phone.tick waits for.
        Phone.press(Phone.FIRE);
        // quitting ends the MIDlet's threads, the canvas's timer too
        Phone.midlet.canvas.keyPressed(Phone.FIRE);
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
    }
}
