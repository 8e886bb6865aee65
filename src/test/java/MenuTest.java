import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The menus from the main menu to the match, with the keys a player uses, and the settings kept
 * for the next start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Local copies of Phone's key codes, so the presses below read as the keys they are.
     */
    static final int FIRE = Phone.FIRE, UP = Phone.UP, DOWN = Phone.DOWN, LEFT = Phone.LEFT, RIGHT = Phone.RIGHT;

    /**
     * Writes records 1, 3 and 4 in three orders on an emptied store and reads each back, checking
     * that a value does not depend on which record was created first. For example, order "431"
     * writes record 4, then record 3, then record 1.
     */
    @Test
    public void a0_saveStoreKeepsEachValueUnderItsOwnRecordWhateverIsWrittenFirst() throws Exception {
        // Phone.start only starts the MIDlet on its first call; the wait puts the MIDlet past its
        // start onto screen 2 before the test touches the store.
        Phone.start();
        Phone.waitFor("the language menu", () -> GameCanvas.currentScreen == 2);
        for (String order : new String[] { "134", "431", "314" }) {
            // Each order begins on an empty store, so the first record written is the first record
            // the store gets.
            deleteStores();
            for (char record : order.toCharArray()) {
                if (record == '1') {
                    SaveStore.saveByte((byte) 2);
                } else if (record == '3') {
                    SaveStore.saveIntRecord3(848);
                } else {
                    SaveStore.saveIntRecord4(0);
                }
            }
            // The order string is the assertion message, so a failure names the order that broke.
            assertEquals(order, 2, SaveStore.loadByte());
            assertEquals(order, 848, SaveStore.loadIntRecord3());
            assertEquals(order, 0, SaveStore.loadIntRecord4());
        }
        // the rest of the game writes its first records on a new store
        deleteStores();
    }

    /** Deletes the MIDlet's record store (it keeps one) without naming it. */
    static void deleteStores() throws Exception {
        // listRecordStores answers null when the MIDlet has no stores, which the loop's null check
        // covers.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
    }

    /**
     * Opening items 0 to 4 gives screen states 11, 5, 3, 6 and 10, and the right soft key returns
     * each to state 0.
     */
    @Test
    public void a_mainMenuOpensTheScreenOfEachItem() throws Exception {
        Phone.toMainMenu();
        assertEquals("Play", AngleMath.menu.items[0]);
        int[] screens = { 11, 5, 3, 6, 10 };
        for (int item = 0; item < 5; item++) {
            // Phone.open turns right from the current selection, so each item is reached from the
            // one opened before it.
            Phone.open(item);
            assertEquals(screens[item], MessageBox.screenState);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(0, MessageBox.screenState);
        }
        // After the loop the selection is on item 4, so one LEFT lands on item 3, and the left
        // soft key then opens it just as FIRE does.
        Phone.press(LEFT);
        assertEquals(3, AngleMath.menu.getSelectedIndex());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(6, MessageBox.screenState);
        // Leaves screen 6, so the next test starts on the main menu.
        Phone.press(Phone.SOFT_RIGHT);
    }

    /**
     * Help (item 1, state 5) and about (item 3, state 6) share the scroll box AngleMath.st. The
     * test checks that scrolling stops at both ends and that opening about starts its text at the
     * top.
     */
    @Test
    public void b_helpAndAboutScrollWithinTheirText() throws Exception {
        Phone.open(1);
        assertEquals(5, MessageBox.screenState);
        ScrollText box = AngleMath.st;
        assertEquals(TextRenderer.getString(12), box.text);
        // The text must run longer than a page, or the scroll checks below would pass without any
        // scrolling.
        assertTrue(box.lastLine > box.linesPerPage);
        // UP at the top leaves the offset at 0.
        Phone.press(UP);
        assertEquals(0, box.scrollOffset);
        // lastLine presses of DOWN are more than enough, so the offset must stop at the last full
        // page. For example, lastLine 20 and linesPerPage 8 stop it at 12.
        for (int i = 0; i < box.lastLine; i++) {
            Phone.press(DOWN);
        }
        assertEquals(box.lastLine - box.linesPerPage, box.scrollOffset);
        Phone.press(UP);
        assertTrue(box.scrollOffset < box.lastLine - box.linesPerPage);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, MessageBox.screenState);
        // Backing out keeps selected the item the screen was opened from.
        assertEquals(1, AngleMath.menu.getSelectedIndex());
        Phone.open(3);
        assertEquals(6, MessageBox.screenState);
        assertEquals(TextRenderer.getString(13), box.text);
        // The offset is 0 even though help left the box scrolled down.
        assertEquals(0, box.scrollOffset);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, AngleMath.menu.getSelectedIndex());
    }

    /**
     * Settings (item 2, state 3) has three rows. RIGHT moves to the next row, and UP or DOWN
     * change that row's value. Leaving the screen writes the values to record 3.
     */
    @Test
    public void c_settingsSwitchSoundSetTheVolumeAndTheOption() throws Exception {
        Phone.open(2);
        assertEquals(3, MessageBox.screenState);
        assertEquals("Sound", MessageBox.menu.items[0]);
        assertEquals("Volume", MessageBox.menu.items[1]);
        assertEquals("Game sounds", MessageBox.menu.items[2]);
        // The test does not assume the current setting. On the Sound row, UP turns music and
        // effects both on and DOWN turns both off.
        if (!SoundManager.isMusicEnabled() || !SoundManager.isSfxEnabled()) {
            Phone.press(UP);
        }
        assertTrue(SoundManager.isMusicEnabled() && SoundManager.isSfxEnabled());
        Phone.press(DOWN);
        assertFalse(SoundManager.isMusicEnabled() || SoundManager.isSfxEnabled());
        Phone.press(UP);
        assertTrue(SoundManager.isMusicEnabled() && SoundManager.isSfxEnabled());

        Phone.press(RIGHT);
        // Holding DOWN repeats until the volume reaches 0, and one more press must not take it
        // below 0.
        Phone.hold(DOWN, "volume 0", () -> SoundManager.getVolume() == 0);
        Phone.press(DOWN);
        assertEquals(0, SoundManager.getVolume());
        // The volume is held up to at least 30 and read once the key is up. The frame drawn
        // afterwards must show a bar as many rows high as the volume, so volume 30 fills 30 rows.
        Phone.hold(UP, "volume 30", () -> SoundManager.getVolume() >= 30);
        int volume = SoundManager.getVolume();
        Phone.waitFor("the bar " + volume + " high", () -> barHeight() == volume);
        // level starts at -1, so a setLevel that never comes fails the check. currentPlayer is
        // replaced by the proxy and currentSound is already 3 when playSound(3) is called.
        int[] level = { -1 };
        SoundManager.currentPlayer = recordingPlayer(level);
        SoundManager.currentSound = 3;
        SoundManager.playSound((byte) 3);
        assertEquals("the level the playing sound gets", volume, level[0]);

        Phone.press(RIGHT);
        // Game sounds flips with either key. The test keeps the old value, flips it with UP, and
        // presses DOWN only if UP left it on, so it always ends off.
        boolean option = PoolGame.soundOn;
        Phone.press(UP);
        assertEquals(!option, PoolGame.soundOn);
        if (PoolGame.soundOn) {
            Phone.press(DOWN);
        }
        assertFalse(PoolGame.soundOn);

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, MessageBox.screenState);
        assertEquals(2, AngleMath.menu.getSelectedIndex());
        // the settings screen reads record 4 on every frame: the store is read once it is left
        assertEquals(0, SaveStore.loadIntRecord4());
        // Record 3 holds the volume in its low bits, with bits 8 and 9 (256 and 512) set for the
        // flags chosen here. Volume 30 gives 30 | 256 | 512 = 798.
        assertEquals(volume | 256 | 512, SaveStore.loadIntRecord3());
    }

    /**
     * Options (item 0, state 11): LEFT and RIGHT each flip AngleMath.humanSide between 0 and 1,
     * and the choice survives backing out. FIRE moves on to state 1.
     */
    @Test
    public void e_optionsFlipTheHumansBalls() throws Exception {
        Phone.open(0);
        assertEquals(11, MessageBox.screenState);
        byte side = AngleMath.humanSide;
        Phone.press(RIGHT);
        assertEquals(1 - side, AngleMath.humanSide);
        Phone.press(LEFT);
        assertEquals(side, AngleMath.humanSide);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, MessageBox.screenState);
        Phone.open(0);
        // One LEFT flips from the kept value, leaving the side opposite the original for the rest
        // of the run.
        Phone.press(LEFT);
        assertEquals(1 - side, AngleMath.humanSide);
        Phone.press(FIRE);
        assertEquals(1, MessageBox.screenState);
    }

    /**
     * selection0 wraps among three values: LEFT from 0 gives 2, and two RIGHTs then give 0 and 1.
     * The right soft key returns to options. FIRE there and again here reaches state 2, with the
     * chosen player in AngleMath's low nibble.
     */
    @Test
    public void f_playerSelectTurnsAmongThreePlayers() throws Exception {
        MessageBox menus = MessageBox.instance;
        assertEquals(0, menus.selection0);
        Phone.press(LEFT);
        assertEquals(2, menus.selection0);
        Phone.press(RIGHT);
        Phone.press(RIGHT);
        assertEquals(1, menus.selection0);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(11, MessageBox.screenState);
        Phone.press(FIRE);
        assertEquals(1, MessageBox.screenState);
        Phone.press(FIRE);
        assertEquals(2, MessageBox.screenState);
        assertEquals(1, AngleMath.getLowNibble());
    }

    /**
     * Only table 0 is unlocked at the start. Turning to another table swaps the room model, and
     * FIRE on a locked table stays in state 2.
     */
    @Test
    public void g_tableSelectTurnsTheTablesAndOpensOnlyUnlockedOnes() throws Exception {
        assertEquals(0, AngleMath.unlockedLevel);
        // assertTurning passes only once the model's transform changes, so these models must be
        // moving on screen.
        assertTurning(PoolGame.roomModel);
        assertTurning(PoolGame.tableModelMirror);
        MascotModel london = PoolGame.roomModel;
        Phone.press(RIGHT);
        assertEquals(1, MessageBox.tableIndex);
        assertNotSame(london, PoolGame.roomModel);
        assertTurning(PoolGame.tableModel);
        // White pixels on row 108 show that the locked table's text is drawn.
        Phone.waitFor("string 72 on the locked table", () -> Phone.rowHas(108, 0xFFFFFF));
        Phone.press(FIRE);
        assertEquals(2, MessageBox.screenState);
        // Two LEFTs from table 1 give 0 and then 3, so the indexes wrap over four tables. The
        // RIGHT below wraps back to table 0.
        Phone.press(LEFT);
        Phone.press(LEFT);
        assertEquals(3, MessageBox.tableIndex);
        Phone.press(RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, MessageBox.screenState);
        // FIRE in player select returns to table select. The next FIRE, on unlocked table 0, moves
        // on to state 9 with 0 in the second nibble.
        Phone.press(FIRE);
        assertTurning(PoolGame.roomModel);
        Phone.press(FIRE);
        assertEquals(9, MessageBox.screenState);
        assertEquals(0, AngleMath.getSecondNibble());
    }

    /**
     * The intro's first line must equal the first line of string 84 wrapped at (screenWidth - 20)
     * / 8 characters; a 176-pixel-wide screen gives 19.
     */
    @Test
    public void h_introTypesTheGirlsTextToHerMusic() throws Exception {
        assertEquals(TextRenderer.wrapText(TextRenderer.getString(84), (GameCanvas.screenWidth - 20) / 8)[0],
                MessageBox.introLines[0]);
        // textLine passing 0 shows the text is typed line by line rather than shown at once.
        Phone.waitFor("the second line typed", () -> MessageBox.textLine > 0);
        assertEquals(6, SoundManager.currentSound);
        assertEquals(Player.STARTED, SoundManager.currentPlayer.getState());
        MascotModel girl = PoolGame.animModel;
        assertTrue(girl.hasMotion);
        int frame = girl.frame;
        Phone.waitFor("the girl animated", () -> girl.frame != frame);
        Phone.press(FIRE);
        // FIRE skips the intro to state 8 and releases the room model.
        assertEquals(8, MessageBox.screenState);
        assertNull(PoolGame.roomModel);
    }

    /**
     * State 8 is the toss. RIGHT picks choice 1 and FIRE flips the coin. Once the coin has landed,
     * LEFT no longer changes the choice, and FIRE starts the match on screen 1.
     */
    @Test
    public void i_tossDecidesWhoBreaksAndStartsTheMatch() throws Exception {
        MessageBox menus = MessageBox.instance;
        Phone.press(RIGHT);
        assertEquals(1, menus.menuIndex);
        Phone.press(FIRE);
        assertTrue(MessageBox.tossFlipping || MessageBox.tossDone);
        Phone.waitFor("the coin landed", () -> MessageBox.tossDone);
        Phone.press(LEFT);
        assertEquals(1, menus.menuIndex);
        Phone.press(FIRE);
        Phone.waitFor("the game screen", () -> GameCanvas.currentScreen == 1);
        // The human breaks when the choice matches flipTarget's parity. Choice 1 with flipTarget 7
        // gives 1, and with flipTarget 4 gives 0.
        assertEquals(menus.menuIndex == menus.flipTarget % 2 ? 1 : 0, AngleMath.playerBreaks);
        assertEquals(16, PoolGame.instance.balls.length);
        assertNotNull(PoolGame.roomModel);
    }

    @Test
    public void j_bartenderTypesHerTextAndGoesOnToTheIntro() throws Exception {
        // The timer is held and the thread sleeps first, so no update runs between setScreen and
        // the switch to screen 0. The test then enters state 7 directly.
        Phone.midlet.paused = true;
        Thread.sleep(300);
        MessageBox.setScreen((byte) 7);
        GameCanvas.currentScreen = 0;
        Phone.midlet.paused = false;
        assertEquals(5, SoundManager.currentSound);
        assertEquals(Player.STARTED, SoundManager.currentPlayer.getState());
        assertTrue(PoolGame.animModel.hasMotion);
        // The bartender's text is strings 14 and 15 joined and wrapped at the intro's width; only
        // the second line is compared.
        String[] lines = TextRenderer.wrapText(TextRenderer.getString(14) + TextRenderer.getString(15), (GameCanvas.screenWidth - 20) / 8);
        assertEquals(lines[1], MessageBox.instance.textLines[1]);
        Phone.waitFor("the second line typed", () -> MessageBox.textLine > 0);
        Phone.press(FIRE);
        // FIRE skips the bartender's text to the intro, state 9.
        assertEquals(9, MessageBox.screenState);
    }

    /**
     * Runs last by name. It moves the in-memory values away from the saved ones, quits, and starts
     * a new MIDlet, which must read back from the store the volume, sound on, game sounds off and
     * unlocked level 2.
     */
    @Test
    public void z_aNewMIDletReadsBackTheSettings() throws Exception {
        SaveStore.saveByte((byte) 2);
        int volume = SoundManager.getVolume();
        Mobile3DevMIDlet first = Phone.midlet;
        SoundManager.volume = 77;
        SoundManager.setFlags(false, false);
        PoolGame.soundOn = true;
        AngleMath.unlockedLevel = 0;
        // quitting cancels the first MIDlet's timer: keep it idle until then
        first.paused = true;
        Mobile3DevMIDlet.quit();
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(first) == null);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Phone.waitFor("a new MIDlet", () -> Mobile3DevMIDlet.instance != first);
        // Points Phone's later calls at the new MIDlet.
        Phone.midlet = (Mobile3DevMIDlet) Mobile3DevMIDlet.instance;
        Phone.waitFor("the language menu", () -> Phone.midlet.started && GameCanvas.currentScreen == 2);
        assertEquals(volume, SoundManager.getVolume());
        assertTrue(SoundManager.isMusicEnabled() && SoundManager.isSfxEnabled());
        assertFalse(PoolGame.soundOn);
        assertEquals(2, AngleMath.unlockedLevel);
    }

    /** The rows of the volume bar's frame filled with the colour of its bottom row. */
    static int barHeight() {
        // Reads the column at x 88 from y 62 down 99 pixels. Every pixel matching the bottom one,
        // column[98], counts wherever it sits.
        int[] column = new int[100];
        Phone.midlet.canvas.backBuffer.getRGB(column, 0, 1, 88, 62, 1, 99);
        int height = 0;
        for (int i = 0; i < 99; i++) {
            height += column[i] == column[98] ? 1 : 0;
        }
        return height;
    }

    /**
     * Waits up to Phone.waitFor's ten seconds for m00 to change from its value at the call.
     */
    static void assertTurning(MascotModel model) throws Exception {
        assertNotNull(model);
        int m00 = model.transform.m00;
        Phone.waitFor("the model turning", () -> model.transform.m00 != m00);
    }

    /** A player that records the level its volume control is set to. */
    static Player recordingPlayer(int[] level) {
        ClassLoader loader = MenuTest.class.getClassLoader();
        VolumeControl control = (VolumeControl) Proxy.newProxyInstance(loader, new Class[] { VolumeControl.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("setLevel")) {
                        level[0] = (Integer) args[0];
                    }
                    // A proxy must return a value of a primitive return type, since null there
                    // throws, so int and boolean get 0 and false.
                    return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                });
        return (Player) Proxy.newProxyInstance(loader, new Class[] { Player.class },
                (proxy, method, args) -> method.getName().equals("getControl") ? control
                        : method.getReturnType() == int.class ? 0 : method.getReturnType() == long.class ? 0L : null);
    }
}
