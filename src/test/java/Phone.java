import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, its classes shared with the
 * tests (system class loader, record stores in memory), and presses its keys as the host does.
 */
class Phone {
    /**
     * Key codes as the headless host sends them for the arrows, fire and soft keys. The digit and
     * # keys use their positive Canvas constants instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Only one MIDlet exists per JVM, so every test class continues from the state the one before
     * left.
     */
    static Mobile3DevMIDlet midlet;

    static Mobile3DevMIDlet start() throws Exception {
        if (midlet == null) {
            // The system class loader makes the MIDlet's static fields the same ones the tests
            // read. A separate loader would give the tests other copies.
            Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "Mobile3DevMIDlet" });
            // instance alone is not enough; started must be set too before the screens can be
            // used.
            waitFor("the canvas made its screens", () -> Mobile3DevMIDlet.instance != null
                    && ((Mobile3DevMIDlet) Mobile3DevMIDlet.instance).started);
            midlet = (Mobile3DevMIDlet) Mobile3DevMIDlet.instance;
        }
        return midlet;
    }

    /** From the start through the language menu (English) and the title to the main menu. */
    static void toMainMenu() throws Exception {
        start();
        // Screen 2 is the language menu, and FIRE takes its first item, English.
        waitFor("the language menu", () -> GameCanvas.currentScreen == 2);
        press(FIRE);
        // screenState 4 is the title screen, and any key leaves it.
        waitFor("the title screen", () -> GameCanvas.currentScreen == 0 && MessageBox.screenState == 4);
        press(RIGHT);
        waitFor("the main menu", () -> MessageBox.screenState == 0);
    }

    /** Turns the main menu to the item and opens it. */
    static void open(int item) throws Exception {
        // The main menu has five items, so five presses reach any of them. A miss fails the assert
        // below instead of looping.
        for (int i = 0; i < 5 && AngleMath.menu.getSelectedIndex() != item; i++) {
            press(RIGHT);
        }
        assertEquals("main menu item", item, AngleMath.menu.getSelectedIndex());
        press(FIRE);
    }

    /** Holds the key until the condition holds. */
    static void hold(int keyCode, String what, Callable<Boolean> condition) throws Exception {
        midlet.canvas.keyPressed(keyCode);
        waitFor(what, condition);
        midlet.canvas.keyReleased(keyCode);
        tick();
    }

    /** Keeps the canvas's timer from updating, so that a test runs the screen's updates itself. */
    static void holdTimer() throws Exception {
        // The sleep lets an update already under way finish before the test steps the screen
        // itself.
        midlet.paused = true;
        Thread.sleep(300);
    }

    /** Holds the key for one update of the canvas, then lets it go. */
    static void press(int keyCode) throws Exception {
        // Ticking while the key is down makes sure one update sees it before the release.
        midlet.canvas.keyPressed(keyCode);
        tick();
        midlet.canvas.keyReleased(keyCode);
        tick();
    }

    /** Waits until the canvas has run a whole update that began after this call. */
    static void tick() throws Exception {
        // The first change may end an update that began before this call; only the second is a
        // whole one.
        for (int i = 0; i < 2; i++) {
            long time = midlet.canvas.elapsedTime;
            waitFor("an update", () -> midlet.canvas.elapsedTime != time);
        }
    }

    /** Whether row y of the screen the canvas last drew holds the colour. */
    static boolean rowHas(int y, int color) {
        int[] row = new int[GameCanvas.screenWidth];
        midlet.canvas.backBuffer.getRGB(row, 0, row.length, 0, y, row.length, 1);
        for (int i = 0; i < row.length; i++) {
            // getRGB gives ARGB, so alpha is masked off and colours are given as 0xRRGGBB.
            if ((row[i] & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 10 seconds, then fails naming what it waited for.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (condition.call()) {
                return;
            }
        }
        fail("timed out waiting until " + what);
    }
}
