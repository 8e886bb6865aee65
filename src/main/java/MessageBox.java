/*
 * Runs the pre-game front end as a state machine keyed by the static screenState. update() sends
 * held keys to a handler for the current screen, and paint2() sends drawing to a painter for the
 * splash, main menu, options, player and table pickers, sound settings, two text pages, two
 * typewriter text screens with an animated character, the coin toss and the exit prompt. Each
 * transition assigns screenState and then calls loadImages, which drops the previous screen's
 * images and character model and loads what the new screen needs. Room, table and character models
 * live in PoolGame static fields and are drawn through renderFrame with a camera that circles the
 * table. Player choices are packed into 4-bit fields of AngleMath.menus, and the game starts from
 * the toss screen; the constructor must run before initMenus, and initMenus before the main menu
 * is loaded.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class MessageBox implements Scene {
    /**
     * Current screen: 0 main menu, 1 player select, 2 table select, 3 sound settings, 4 splash, 5
     * and 6 text pages, 7 and 9 typewriter text with character model, 8 coin toss, 10 exit prompt,
     * 11 options. It starts at 4, so the loadImages call in the constructor sets up the splash.
     */
    public static int screenState = 4;
    /**
     * Full-screen image for the current screen, replaced by loadImages on every state change; most
     * states build it with buildMenuBackground, and the splash loads a title image.
     */
    static Image background = null;
    /**
     * Strip image whose use depends on the state: player_icons.png in states 1, 7 and 9 and
     * toss_table.png in state 8.
     */
    static Image playerIcons = null;
    /**
     * Small image reused per state: the arrow in states 1 and 2 and the strip of coin frames in
     * state 8.
     */
    static Image iconImage = null;
    static Image arrowImage = null;
    static Image altArrowImage = null;
    static GameCanvas canvas = null;
    /**
     * Labels for AngleMath.menu filled by initMenus from strings 0 to 4; loadImages passes them
     * again when it resets the main menu.
     */
    static String[] menuItems = null;
    /**
     * Soft key captions drawn at the bottom corners by several painters, set per state in
     * loadImages.
     */
    static String leftText = "";
    static String rightText = "";
    /**
     * Choices 0..2 on the player select screen, one per column; the value of column decides which
     * one the left and right keys change.
     */
    int selection0 = 0;
    int selection1 = 0;
    int selection2 = 0;
    int column = 0;
    /**
     * Table 0..3 shown on the table select screen; it is static so setScreen can reload the same
     * table when it returns to state 2.
     */
    static int tableIndex = 0;
    /**
     * Side picked on the toss screen, always 0 or 1, later compared with the parity of flipTarget.
     */
    int menuIndex = 0;
    static byte tossChoice = -1;
    /**
     * Frames shown so far in the current coin flip, advanced once per paint in paintToss.
     */
    byte flipCount = 0;
    /**
     * Random frame count after which the flip stops; its parity (flipTarget % 2) is the toss
     * result.
     */
    byte flipTarget = 10;
    /**
     * True once the flip has stopped and the result is shown; the next fire press then starts the
     * game.
     */
    static  boolean tossDone = false;
    /**
     * True while the coin is animating; left, right and a second fire press are ignored until it
     * ends.
     */
    static boolean tossFlipping = false;
    static boolean tossIdle = true;
    /**
     * Typewriter state shared by states 7 and 9: number of characters shown on the line being
     * typed. It is a byte, so a wrapped line must stay below 128 characters.
     */
    static byte textCharIndex = 0;
    /**
     * Index of the line being typed; the lines before it, from textScroll on, are drawn in full.
     */
    static byte textLine = 0;
    /**
     * Index of the first visible line; it grows once the typed line moves maxScrollLines below it.
     */
    static byte textScroll = 0;
    /**
     * Y of the first visible text line, placed inside the 44-pixel bottom bar.
     */
    static int textY = 0;
    /**
     * Pixels between text lines; it is also the gap above the first line in the bottom bar.
     */
    static byte lineGap = 4;
    /**
     * Number of lines the typewriter may run ahead of textScroll before it scrolls, computed from
     * the 44-pixel bar height in loadImages.
     */
    static byte maxScrollLines = 0;
    /**
     * Paint counter that paces the typewriter; a character is added only on paints where it is 0.
     */
    static byte typeTick = 0;
    /**
     * Wrapped text for state 7, built by initMenus from strings 14 and 15.
     */
    String[] textLines = null;
    /**
     * Wrapped text for state 9, rebuilt on each entry from a string chosen by the second nibble of
     * AngleMath.menus.
     */
    static String[] introLines = null;
    /**
     * Horizontal menu of the sound settings screen (state 3), built by initMenus.
     */
    static TextMenu menu = null;
    String[] menuOptions = null;
    /**
     * When true, entering state 0 resets the main menu; paths back from states 3, 5, 6 and 10
     * clear it so the previous selection stays, and the state 0 load sets it again.
     */
    static boolean menuNeedsReset = true;
    float spinAngle = 90.0F;
    /**
     * Orbit angle of the camera in degrees; it is raised by 1 per paint in states 2 and 4 and set
     * back to 90 by resetCamera.
     */
    static float cameraAngle = 90f;
    /**
     * Pitch in degrees; updateCamera overwrites it with 20 on every call.
     */
    float cameraPitch = 10f;
    /**
     * Cosine of the pitch, shared by the X and Z offsets in updateCamera.
     */
    static double cosPitch;
    float cameraZoom = 0.5f;
    static Camera camera;
    /**
     * Far and near clip distances passed to setPerspective on every loaded room and table model.
     */
    static int farPlane = 32000;
    static int nearPlane = 128;
    /**
     * Lower and upper frame numbers between which paintGirl moves the character's pose back and
     * forth.
     */
    static int[] rangeBounds = new int[2];
    /**
     * Direction of the pose cursor: true counts up toward rangeBounds[1], false counts down.
     */
    static boolean rangeUp = true;
    /**
     * The single live MessageBox; the static initMenus and setScreen reach instance fields through
     * it.
     */
    public static MessageBox instance = null;
    /**
     * Paint counter that makes the side arrows shift by one pixel on every fourth paint.
     */
    int blinkFrame = 0;
    /**
     * Colour components of the volume bar. They keep their last values between paints, so a volume
     * outside every branch in paintMenuOverlay reuses the previous colour.
     */
    int colorR = 0;
    int colorG = 0;
    int colorB = 0;

    
    /**
     * Registers the instance and canvas before anything else, because loadImages and the static
     * helpers read them, and then loads the starting screen's assets.
     */
    MessageBox(GameCanvas canvasRef){
        instance = this;
        canvas = canvasRef;
        loadImages();
        // A stored value of 0 in record 4 turns sound off, and any other value turns it on; the
        // settings screen writes this record back as 0 or 1.
        if (SaveStore.loadIntRecord4() == 0) {
            PoolGame.soundOn = false;
        } else {
            PoolGame.soundOn = true;
        }
        // Creates the ScrollText stored in AngleMath.st, 5 pixels in from each side, starting 60
        // pixels down and 90 pixels shorter than the canvas; states 5 and 6 set its text before
        // they show it.
        AngleMath.st = new ScrollText("", 5, 60, canvasRef.getWidth() - 10, canvasRef.getHeight() - 90, "", "");
    }
   
    
    /**
     * Each call allocates a new mutable screen-sized image, so the caller owns it. If a load
     * throws, the method logs the failure and returns whatever was drawn so far, or null if the
     * image itself could not be created.
     */
    public static Image buildMenuBackground() { // menu background with tiled top and bottom bars
        Image background = null;
        Graphics g = null;
        Image characterImage = null;
        Image tileImage = null;
        int tileWidth = 44;
        int tileHeight = 44;
        try {
            background = Image.createImage(canvas.screenWidth, canvas.screenHeight);
            g = background.getGraphics();
            g.setColor(0xFF456789);
            g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
            // Sets the clip to the full image so the character image is not cut by an earlier clip
            // before the bar tiles narrow it again.
            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);

            characterImage = Image.createImage("/menu/babe_01.png");
            tileImage = Image.createImage("/menu/pooltext.png");

            // The character image appears only in states 0, 10 and 11, placed against the right
            // edge just below the top bar.
            if (screenState == 0) {
                g.drawImage(characterImage, canvas.screenWidth - characterImage.getWidth(), tileHeight, 0);
            }
            if (screenState == 10) {
                g.drawImage(characterImage, canvas.screenWidth - characterImage.getWidth(), tileHeight, 0);
            }
            if (screenState == 11) {
                g.drawImage(characterImage, canvas.screenWidth - characterImage.getWidth(), tileHeight, 0);

            }

            // Computes how many tiles cover the width; for example, a 240-pixel screen gives 240 /
            // 43 + 1 = 6, and the loop draws 7 tiles at x = 0, 43, ..., 258, which overruns the
            // right edge.
            int repeat = ((canvas.screenWidth) / (tileWidth - 1)) + 1;
            for (int i = 0; i <= repeat; i++) {
                // Each tile is 44 pixels wide but placed every 43 pixels, so neighbours overlap by
                // one pixel; the -176 offset shows the part of pooltext.png that starts 176 pixels
                // in.
                g.setClip(i * (tileWidth - 1), 0, tileWidth, tileHeight);
                g.drawImage(tileImage, i * (tileWidth - 1) - (tileWidth * 4), 0, 0);
                g.setClip(i * (tileWidth - 1), canvas.screenHeight - tileHeight, tileWidth, tileHeight);
                g.drawImage(tileImage, i * (tileWidth - 1) - (tileWidth * 4), canvas.screenHeight - tileHeight, 0);
            }

            // top Middle
            g.setClip(0, 0, tileWidth - 10, tileHeight);
            // Each clip-and-draw pair below narrows the clip to one slice of the top or bottom bar
            // and shifts pooltext.png so a different part of the sheet fills that slice, over the
            // tiled strip. Note that 10 / 2 is integer 5.
            g.drawImage(tileImage, (-5 * tileWidth) - 10, 0, 0);

            g.setClip(tileWidth - 10, 0, tileWidth * 2, tileHeight);
            g.drawImage(tileImage, (tileWidth - 15) - 10, 0, 0);

            g.setClip(tileWidth * 2 - 10, 0, tileWidth * 3, tileHeight);
            g.drawImage(tileImage, -5 - 10, 0, 0);

            g.setClip(canvas.screenWidth - (tileWidth - 19) - 10 / 2, 0, tileWidth, tileHeight);
            g.drawImage(tileImage, (canvas.screenWidth - tileWidth + 12 - (tileWidth * 6) - 10 / 2), 0, 0);

            // bottom middle
            g.setClip(canvas.screenWidth - (tileWidth / 2), canvas.screenHeight - tileHeight, tileWidth, tileHeight);
            // The bottom bar gets two pieces near the right edge; the last one is drawn 5 pixels
            // lower than the bar top.
            g.drawImage(tileImage, (canvas.screenWidth - (tileWidth / 2) - (tileWidth * 5)), canvas.screenHeight - tileHeight, 0);

            g.setClip(canvas.screenWidth - tileWidth, canvas.screenHeight - tileHeight, tileWidth - 15, tileHeight);
            g.drawImage(tileImage, (canvas.screenWidth - tileWidth - 5 - (tileWidth * 6)), canvas.screenHeight - tileHeight + 5, 0);

        } catch (Exception e) {
            PoolGame.log("Exception in Making menu bg");
        }
        return background;
    }
    
    /**
     * Requires instance and canvas to be set by the constructor. The method builds the main menu,
     * the three-item settings menu and the wrapped text for state 7.
     */
    static void initMenus() {
        menuItems = new String[5];
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = TextRenderer.getString(i);
            // The main menu is rebuilt on every pass over the same array; the object kept is the
            // one from the last pass, made after all five labels are filled.
            AngleMath.menu = new TextMenu(menuItems, null, TextRenderer.getString(8), null);
            AngleMath.menu.setBounds(70, 50, 100, 100);
        }
        instance.menuOptions = new String[3];

        for (int i = 0; i < instance.menuOptions.length; i++) {
            instance.menuOptions[i] = TextRenderer.getString(i + 93);
        }
        // The last of the three settings labels is replaced, so the items read strings 93, 94 and
        // 109.
        instance.menuOptions[instance.menuOptions.length - 1] = TextRenderer.getString(109);

        menu = new TextMenu(instance.menuOptions, null, null, TextRenderer.getString(9));
        menu.setMode((byte) 1);
        // Places the settings menu on a one-row band two text rows above the bottom, spanning the
        // screen less 10 pixels.
        menu.setBounds((canvas.screenWidth - 10) / 2, canvas.screenHeight - (TextRenderer.cTextHeight + 4) * 2, canvas.screenWidth - 10, TextRenderer.cTextHeight + 4);

        // The wrap width is in characters, not pixels; for example, a 240-pixel canvas with
        // 8-pixel characters gives (240 - 20) / 8 = 27 characters per line.
        instance.textLines = TextRenderer.wrapText(TextRenderer.getString(14) + TextRenderer.getString(15), (canvas.getWidth() - 20) / TextRenderer.cTextWidth);
    }
    
      /**
       * Called on every screen change after screenState is assigned. It releases what the previous
       * screen held and loads only what the new state draws; any exception is logged with the
       * state and the rest of that state's setup is skipped.
       */
      static void loadImages() {
        int i = 0;
        background = null;
        playerIcons = null;
        iconImage = null;
        arrowImage = null;
        altArrowImage = null;
        // Disposes the character model on every state change, so states 7 and 9 must load it again
        // through PoolGame.loadPoolRoom3.
        if (PoolGame.animModel != null) {
            PoolGame.animModel.dispose(); // Release mesh memory
        }
        PoolGame.animModel = null;
        // Asks for garbage collection after the image fields and model are dropped, so memory is
        // freed before the next images are created.
        System.gc();
        Runtime.getRuntime().gc();
        i++;
        try {
            // Most cases return; states 3 and 10 break out to the shared tail after the switch.
            switch (screenState) {
                case 0:
                    background = buildMenuBackground();
                    arrowImage = Image.createImage("/menu/arrow_l.png");
                    PoolGame.log("crossed the image init " + (AngleMath.menu == null));
                    // Resets the main menu labels only when arriving from a screen that did not
                    // clear menuNeedsReset. This needs AngleMath.menu to exist already, which
                    // initMenus provides.
                    if (menuNeedsReset) {
                        AngleMath.menu.reset(menuItems, null, TextRenderer.getString(8), null);
                    }

                    // Places the main menu four text rows above the bottom, 20 pixels in from each
                    // side.
                    AngleMath.menu.setBounds(20, canvas.screenHeight - (TextRenderer.cTextHeight + 4) * 4, canvas.screenWidth - 40, 50);
                    AngleMath.menu.setMode((byte) 1);
                    menuNeedsReset = true;
                    return;

                case 1:
                    background = buildMenuBackground();
                    playerIcons = Image.createImage("/menu/player_icons.png");
                    iconImage = Image.createImage("/menu/arrow_l.png");
                    // resetCamera dereferences the room and both table models without null checks,
                    // so those must already be loaded; otherwise the exception lands in this
                    // method's catch.
                    resetCamera();
                    leftText = TextRenderer.getString(8);
                    rightText = TextRenderer.getString(9);
                    return;

                case 2:
                    background = buildMenuBackground();
                    iconImage = Image.createImage("/menu/arrow_l.png");
                    arrowImage = Image.createImage("/menu/pooltext.png");
                    leftText = TextRenderer.getString(8);
                    rightText = TextRenderer.getString(9);
                    return;

                case 3:
                    break;

                // The splash uses a fixed title image instead of the built background, and resets
                // the camera so the orbit behind it starts at 90 degrees.
                case 4:
                    background = Image.createImage("/menu/title.png");
                    resetCamera();
                    return;

                case 5:
                case 6:
                    background = buildMenuBackground();
                    return;

                case 7:
                    background = buildMenuBackground();
                    playerIcons = Image.createImage("/menu/player_icons.png");
                    leftText = TextRenderer.getString(8);
                    textScroll = 0;
                    textLine = 0;
                    textCharIndex = 0;
                    typeTick = 0;
                    SoundManager.playSound((byte) 5);
                    // State 7 always uses the last entry of each character array, whatever was
                    // picked earlier.
                    PoolGame.loadPoolRoom3(AngleMath.characters3ds[AngleMath.characters3ds.length-1], AngleMath.characters3dsAnims[AngleMath.characters3dsAnims.length-1], AngleMath.characterTextures[AngleMath.characterTextures.length-1]);
                    // Puts the first text line lineGap pixels inside the 44-pixel bottom bar.
                    textY = canvas.screenHeight - 44 + lineGap;
                    // For example, with 12-pixel text: (44 - 4) / (12 + 4) - 1 = 2 - 1 = 1, so the
                    // text scrolls as soon as a second line starts.
                    maxScrollLines = (byte) ((44 - lineGap) / (TextRenderer.cTextHeight + lineGap) - 1);
                    return;

                case 8:
                    tossDone = false;
                    tossFlipping = false;
                    tossIdle = true;
                    tossChoice = -1;
                    background = buildMenuBackground();
                    playerIcons = Image.createImage("/menu/toss_table.png");
                    iconImage = Image.createImage("/menu/coin.png");
                    altArrowImage = Image.createImage("/menu/arrow_l.png");
                    return;

                case 9:
                    background = buildMenuBackground();
                    playerIcons = Image.createImage("/menu/player_icons.png");
                    leftText = TextRenderer.getString(8);
                    textScroll = 0;
                    textLine = 0;
                    textCharIndex = 0;
                    typeTick = 0;
                    // The girl text, model and animation range are all chosen from the second
                    // nibble of AngleMath.menus, so the index must stay within the girl arrays.
                    introLines = TextRenderer.wrapText(TextRenderer.getString(84 + AngleMath.getSecondNibble()), (canvas.screenWidth - 20) / TextRenderer.cTextWidth);
                    // Uses the same text placement and scroll limit as state 7.
                    textY = canvas.screenHeight - 44 + lineGap;
                    maxScrollLines = (byte) ((44 - lineGap) / (TextRenderer.cTextHeight + lineGap) - 1);
                    // Stops whatever is playing before starting sound 6.
                    SoundManager.stopSound();
                    SoundManager.playSound((byte) 6);
                    PoolGame.loadPoolRoom3(AngleMath.characters3ds[AngleMath.getSecondNibble()], AngleMath.characters3dsAnims[AngleMath.getSecondNibble()], AngleMath.characterTextures[AngleMath.getSecondNibble()]);

                    // Each of the first four nibble values sets its own motion and frame window.
                    // The default case sets the bounds to the whole clip without calling
                    // setFrameRange.
                    switch (AngleMath.getSecondNibble()) {
                        case 0:
                            PoolGame.animModel.setMotion(1);
                            rangeBounds[0] = 82;
                            rangeBounds[1] = 131;
                            PoolGame.animModel.setFrameRange(rangeBounds);
                            break;
                        case 1:
                            PoolGame.animModel.setMotion(0);
                            rangeBounds[0] = 130;
                            rangeBounds[1] = 170;
                            PoolGame.animModel.setFrameRange(rangeBounds);
                            break;
                        case 2:
                            PoolGame.animModel.setMotion(2);
                            rangeBounds[0] = 5;
                            rangeBounds[1] = 50;
                            PoolGame.animModel.setFrameRange(rangeBounds);
                            break;
                        case 3:
                            PoolGame.animModel.setMotion(1);
                            rangeBounds[0] = 119;
                            rangeBounds[1] = 149;
                            PoolGame.animModel.setFrameRange(rangeBounds);
                            break;
                        default:
                            PoolGame.animModel.setMotion(0);
                            rangeBounds[0] = 0;
                            rangeBounds[1] = PoolGame.animModel.getFrameCount();
                            break;
                    }
                    // The pose cursor starts at the lower bound and moves upward, so paintGirl
                    // plays the window forward first.
                    rangeCursor = rangeBounds[0];
                    rangeUp = true;
                    return;

                case 10:
                    background = buildMenuBackground();
                    break;

                case 11:
                    // Short pauses between the steps of the options screen load.
                    PoolGame.pause(50);
                    background = buildMenuBackground();
                    PoolGame.pause(50);
                    arrowImage = Image.createImage("/menu/arrow_l.png");
                    PoolGame.pause(50);
                    altArrowImage = Image.createImage("/menu/arrow_r.png");
                    PoolGame.pause(50);
                    leftText = TextRenderer.getString(8);
                    rightText = TextRenderer.getString(9);
                    return;

                // Any unknown state loads nothing and leaves all image fields null.
                default:
                    return;
            }
            // shared by the settings screen (3) and the exit screen (10)
            background = buildMenuBackground();
            // These arrows are read by paintMenuOverlay in state 3; that painter places them at
            // the main menu's start y.
            arrowImage = Image.createImage("/menu/arrow_l.png");
            altArrowImage = Image.createImage("/menu/arrow_r.png");
            menu.setBounds(20, canvas.screenHeight - (TextRenderer.cTextHeight + 4) * 4, canvas.screenWidth - 40, 50);
            menu.setMode((byte) 1);
        } catch (Exception e) {
            // The counter i reaches 1 before the try block, so the log shows that value.
            PoolGame.log("Exception raised in MainMenu LoadImages Screen " + screenState + " no  " + i);
            e.printStackTrace();
        }
    }

    /**
     * Any held key leaves the splash, stops its music and opens the main menu; the keys are
     * cleared first so the same press does not act on the menu.
     */
    void updateSplash() {
        if (canvas.isAnyKeyHeld()) {
            SoundManager.stopSound();
            canvas.clearKeys();
            screenState = 0;
            loadImages();
        }
    }

    /**
     * Draws the 3D frame first and the title image over it, so the room shows only where the image
     * is transparent. The text is string 11, wrapped at 15 characters.
     */
    void paintSplash(Graphics g) {
        int i = 0;
        try {
            if (g != null) {
                renderFrame(g);
                g.drawImage(background, 0, 0, 0);
                String[] tmpString = TextRenderer.wrapText(TextRenderer.getString(11), 15);
                for (i = 0; i < tmpString.length; i++) {
                    TextRenderer.drawLocalizedText(tmpString[i], (canvas.screenWidth - TextRenderer.measureText(tmpString[i])) / 2, canvas.getHeight() - 15 * (tmpString.length - i), g, 2);
                }
            }
        } catch (Exception e) {
            PoolGame.log("f2");
            e.printStackTrace();
        }
    }

    /**
     * The main menu is horizontal, so left and right move the selection; up, down and soft right
     * are only consumed so they do not carry over to the next update.
     */
    void updateMainMenu() {


        if (canvas.isKeyHeld(canvas.KEY_DOWN)) {
            canvas.clearKeys();
        } else if (canvas.isKeyHeld(canvas.KEY_UP)) {
            canvas.clearKeys();
        } else if (canvas.isKeyHeld(canvas.KEY_LEFT)) {
            canvas.clearKeys();
            AngleMath.menu.selectPrevious();
        } else if (canvas.isKeyHeld(canvas.KEY_RIGHT)) {
            canvas.clearKeys();
            AngleMath.menu.selectNext();
        } else if (canvas.isKeyHeld(canvas.KEY_FIRE) || canvas.isKeyHeld(canvas.KEY_SOFT_LEFT)) {
            canvas.clearKeys();
            // Maps the five items to states 11 (options), 5 (text page), 3 (sound settings), 6
            // (text page) and 10 (exit prompt).
            switch (AngleMath.menu.getSelectedIndex()) {
                case 0:
                    screenState = 11;
                    loadImages();
                    break;
                case 1:
                    // The text and labels must be set before the state changes, because states 5
                    // and 6 only paint AngleMath.st and never load its text.
                    AngleMath.st.setText(TextRenderer.getString(12));
                    AngleMath.st.setLabels(null, TextRenderer.getString(9));
                    screenState = 5;
                    loadImages();
                    break;
                case 2:
                    screenState = 3;
                    loadImages();
                    break;
                case 3:
                    AngleMath.st.setText(TextRenderer.getString(13));
                    AngleMath.st.setLabels(null, TextRenderer.getString(9));
                    screenState = 6;
                    loadImages();
                    break;
                case 4:
                    screenState = 10;
                    loadImages();
                    break;
            }

        } else {
            if (canvas.isKeyHeld(canvas.KEY_SOFT_RIGHT)) {
                canvas.clearKeys();
            }


        }

    }

    /**
     * Draws the background, then the arrow at the left and its mirror at the right at the main
     * menu's start y + 15, then the menu on top.
     */
    void paintMainMenu(Graphics g) {
        try {
            if (g != null) {
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                // On every fourth paint the arrows sit one pixel further out (9 instead of 10),
                // which gives them a slight shake; blinkFrame is never wrapped here, and % 4 still
                // alternates.
                if (blinkFrame % 4 == 0) {
                    g.drawImage(arrowImage, 9, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                    g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, canvas.screenWidth - arrowImage.getWidth() - 9, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                    blinkFrame++;
                } else {
                    g.drawImage(arrowImage, 10, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                    g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, canvas.screenWidth - arrowImage.getWidth() - 10, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                    blinkFrame++;
                }
               
                AngleMath.menu.paint(g);
            }
        } catch (Exception e) {
            PoolGame.log("f2");
            e.printStackTrace();
        }
    }

    /**
     * Either arrow key flips AngleMath.humanSide between 0 and 1; a value outside 0 and 1 is left
     * unchanged.
     */
    void updateOptions() {
        if (canvas.isKeyHeld(canvas.KEY_RIGHT)) {
            canvas.clearKeys();
            switch (AngleMath.humanSide) {
                case 0:
                    AngleMath.humanSide = 1;
                    break;
                case 1:
                    AngleMath.humanSide = 0;
                    break;
                
            }
        } else if (canvas.isKeyHeld(canvas.KEY_LEFT)) {
            canvas.clearKeys();
            switch (AngleMath.humanSide) {
                case 0:
                    AngleMath.humanSide = 1;
                    break;
                case 1:
                    AngleMath.humanSide = 0;
                    break;
            }
        } else if (canvas.isKeyHeld(canvas.KEY_FIRE) || canvas.isKeyHeld(canvas.KEY_SOFT_LEFT)) {
            // Confirming goes on to player select; soft right goes back to the main menu.
            screenState = 1;
            loadImages();
            canvas.clearKeys();
        } else {
            if (canvas.isKeyHeld(canvas.KEY_SOFT_RIGHT)) {
                canvas.clearKeys();
                screenState = 0;
                loadImages();
            }
        }
    }

    /**
     * Shows the header string 118 wrapped at 20 characters and the current side as string 119 +
     * humanSide, centred between the blinking arrows at the main menu's start y + 15, with the
     * soft key captions at the bottom.
     */
    void paintOptions(Graphics g) {
        int i = 0;
        try {
            if (g != null) {
                g.setColor(255, 255, 255);
                g.drawImage(background, 0, 0, g.LEFT | g.TOP);
                int yStart = 55;
                int contentHeight = canvas.screenHeight - TextRenderer.cTextHeight - 2;
                int padY = (contentHeight - yStart) / 3;

                String[] stringWrapArray;
                stringWrapArray = TextRenderer.wrapText(TextRenderer.getString(118), 20);
                for (i = 0; i < stringWrapArray.length; i++) {
                    // Header lines start 4 pixels above y 55 and step down by the text height plus
                    // 6.
                    TextRenderer.drawLocalizedText(stringWrapArray[i], (canvas.screenWidth - TextRenderer.measureText(stringWrapArray[i])) / 2, (yStart - 4) + (i * (TextRenderer.cTextHeight + 6)), g, 2);
                }
                int leftX = 10;
                int itemW = TextRenderer.measureText(TextRenderer.getString(114 + AngleMath.humanSide)) / 7;
                int itemH = TextRenderer.cTextHeight;
                int totalW = itemW * 3;
                int availW = canvas.screenWidth - leftX * 2;
                int pad = availW - totalW;
                if (pad < 0) pad = 0;
                pad /= 2;

                // Saves the caller's clip so it can be put back after drawing.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();

                g.setClip(clipX, clipY, clipW, clipH);
                if (blinkFrame % 4 == 0) {
                        g.drawImage(arrowImage, 9, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                        g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, canvas.screenWidth - arrowImage.getWidth() - 9, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                        blinkFrame++;
                    } else {
                        g.drawImage(arrowImage, 10, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                        g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, canvas.screenWidth - arrowImage.getWidth() - 10, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                        blinkFrame++;
                    }
                TextRenderer.drawLocalizedText(TextRenderer.getString(119 + AngleMath.humanSide), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(119 + AngleMath.humanSide))) / 2, AngleMath.menu.getStartY()+15, g, 2);
              
                TextRenderer.drawLocalizedText(leftText, 5, canvas.screenHeight - TextRenderer.cTextHeight - 2, g, 1);
                TextRenderer.drawLocalizedText(rightText, canvas.screenWidth - TextRenderer.measureText(rightText) - 1, canvas.screenHeight - TextRenderer.cTextHeight - 2, g, 1);
                
                // restore clip
                g.setClip(clipX, clipY, clipW, clipH);
            } else {
                PoolGame.log("f");
            }
        } catch (Exception e) {
            PoolGame.log("f2");
            e.printStackTrace();
        }
    }

    /**
     * Left and right cycle the selection of the current column through 0..2 with wrap-around: 2
     * goes right to 0, and 0 goes left to 2.
     */
    void updatePlayerSelect() {
        
        if (canvas.isKeyHeld(canvas.KEY_DOWN)) {
            canvas.clearKeys();
        } else if (canvas.isKeyHeld(canvas.KEY_UP)) {
            canvas.clearKeys();
        } else if (canvas.isKeyHeld(canvas.KEY_RIGHT)) {
            canvas.clearKeys();
            switch (column) {
                case 0:
                    selection0++;
                    selection0 %= 3;
                    break;
                case 1:
                    selection1++;
                    selection1 %= 3;
                    break;
                case 2:
                    selection2++;
                    selection2 %= 3;
                    break;
            }
        } else if (canvas.isKeyHeld(canvas.KEY_LEFT)) {
            canvas.clearKeys();
            switch (column) {
                case 0:
                    selection0--;
                    if (selection0 < 0) {
                        selection0 = 2;
                    }
                    break;
                case 1:
                    selection1--;
                    if (selection1 < 0) {
                        selection1 = 2;
                    }
                    break;
                case 2:
                    selection2--;
                    if (selection2 < 0) {
                        selection2 = 2;
                    }
                    break;
            }
        } else if (canvas.isKeyHeld(canvas.KEY_FIRE) || canvas.isKeyHeld(canvas.KEY_SOFT_LEFT)) {
            // Confirming loads the table select screen and then writes the choices into
            // AngleMath.menus.
            screenState = 2;
            loadImages();
            canvas.clearKeys();

            // Each pair clears one 4-bit field of AngleMath.menus and ORs in a selection masked to
            // 4 bits; for example, selection0 = 2 leaves 2 in bits 0-3 and the other bits
            // untouched.
            AngleMath.menus &= ~0x0000000F; // clear bits 0-3
            AngleMath.menus |= (selection0 & 0xF);

            AngleMath.menus &= ~0x000000F0; // clear bits 4-7
            AngleMath.menus |= ((selection1 & 0xF) << 4);

            AngleMath.menus &= ~0x00000F00; // clear bits 8-11
            AngleMath.menus |= ((selection1 & 0xF) << 8);

            AngleMath.menus &= ~0x0000F000; // clear bits 12-15
            AngleMath.menus |= ((selection2 & 0xF) << 12);

            PoolGame.log("Human Player: " + AngleMath.getLowNibble() + 
                        " :: Table: " + AngleMath.getThirdNibble()+
                        " :: Cue: " + AngleMath.getHighNibble());
        } else {
            // Soft right returns to the options screen (state 11).
            if (canvas.isKeyHeld(canvas.KEY_SOFT_RIGHT)) {
                canvas.clearKeys();
                screenState--;
                screenState = 11;
                loadImages();
            }
        }

    }

    /**
     * Draws string 5 near the top, one portrait cell from player_icons.png centred below it,
     * blinking arrows beneath the portrait, the name string 81 + selection0 and the soft key
     * captions.
     */
    void paintPlayerSelect(Graphics g) {
        int i = 0;
        try {
            if (g != null) {
                g.drawImage(background, 0, 0, g.LEFT | g.TOP);
                // draw text at top
                int yStart = 45;
                // contentHeight and padY only feed the title position; with i fixed at 0 the padY
                // term adds nothing.
                int contentHeight = canvas.screenHeight - TextRenderer.cTextHeight - 2;
                int padY = (contentHeight - yStart) / 3;
                for (i = 0; i < 1; i++) {
                    TextRenderer.drawLocalizedText(TextRenderer.getString(5 + i), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(5 + i))) / 2, (yStart + padY * i) + 5, g, 2);
                }

                int leftX = 10;
                // The icon strip is treated as 8 equal cells; for example, a 320-pixel-wide strip
                // gives 40-pixel cells.
                int tileW = playerIcons.getWidth() / 8;
                int tileH = playerIcons.getHeight();
                int totalW = tileW * 3;
                int availW = canvas.screenWidth - leftX * 2;
                int pad = availW - totalW;
                if (pad < 0) pad = 0;
                pad /= 2;

                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();

                for (i = 0; i < 3; i++) {
                    // Clips to one cell at the horizontal centre, so only one portrait shows.
                    g.setClip((canvas.screenWidth - tileW) / 2, yStart + TextRenderer.cTextHeight + 15, tileW, playerIcons.getHeight());
                    // Shifts the strip left by selection0 cells; for example, with 40-pixel cells,
                    // selection0 = 2 draws the strip 80 pixels left of the clip, so its third cell
                    // fills it.
                    g.drawImage(playerIcons, (canvas.screenWidth - tileW) / 2 - (selection0 * tileW), yStart + TextRenderer.cTextHeight + 15, 0);
                }
                // restore clip
                g.setClip(clipX, clipY, clipW, clipH);
                if (blinkFrame % 4 == 0) {
                    // The arrows sit one icon height below the portrait, at its left and right
                    // edges, and move one pixel inward on three paints out of four.
                    g.drawImage(iconImage, (canvas.screenWidth - tileW) / 2, yStart + TextRenderer.cTextHeight + 15 + (tileH +iconImage.getHeight()), Graphics.LEFT | Graphics.TOP);
                    g.drawRegion(iconImage, 0, 0, iconImage.getWidth(), iconImage.getHeight(), Sprite.TRANS_MIRROR, (canvas.screenWidth - tileW) / 2 + (tileW - iconImage.getWidth()), yStart + TextRenderer.cTextHeight + 15 + (tileH +iconImage.getHeight()), Graphics.LEFT | Graphics.TOP);
                    blinkFrame++;
                    blinkFrame %= 4;
                } else {
                    g.drawImage(iconImage, (canvas.screenWidth - tileW) / 2+1, yStart + TextRenderer.cTextHeight + 15 + (tileH +iconImage.getHeight()), Graphics.LEFT | Graphics.TOP);
                    g.drawRegion(iconImage, 0, 0, iconImage.getWidth(), iconImage.getHeight(), Sprite.TRANS_MIRROR, (canvas.screenWidth - tileW) / 2 + (tileW - iconImage.getWidth()-1), yStart + TextRenderer.cTextHeight + 15 + (tileH +iconImage.getHeight()), Graphics.LEFT | Graphics.TOP);
                    blinkFrame++;
                    blinkFrame %= 4;
                }
                TextRenderer.drawLocalizedText(TextRenderer.getString(81 + selection0), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(81 + selection0))) / 2, canvas.screenHeight - (TextRenderer.cTextHeight + 4) * 2, g, 2);
                TextRenderer.drawLocalizedText(leftText, 5, canvas.screenHeight - TextRenderer.cTextHeight - 2, g, 1);
                TextRenderer.drawLocalizedText(rightText, canvas.screenWidth - TextRenderer.measureText(rightText) - 1, canvas.screenHeight - TextRenderer.cTextHeight - 2, g, 1);
                // restore clip
                g.setClip(clipX, clipY, clipW, clipH);
            } else {
                PoolGame.log("f");
            }
        } catch (Exception e) {
            PoolGame.log("f2");
            e.printStackTrace();
        }
    }

    /**
     * Soft right saves the sound settings and returns to the main menu with its selection kept.
     * Left and right choose the setting, and up or down changes it.
     */
    void updateMenuSettings() {
        if (canvas.isKeyHeld(canvas.KEY_SOFT_RIGHT)) {
            canvas.clearKeys();
            SoundManager.saveSettings();
            screenState = 0;
            menuNeedsReset = false;
            loadImages();
        } else if (!canvas.isKeyHeld(canvas.KEY_SOFT_RIGHT)) {
            if (canvas.isKeyHeld(canvas.KEY_RIGHT)) {
                canvas.clearKeys();
                menu.selectNext();
            } else if (canvas.isKeyHeld(canvas.KEY_LEFT)) {
                canvas.clearKeys();
                menu.selectPrevious();
            } else if (canvas.isKeyHeld(canvas.KEY_UP)) {
                switch (menu.getSelectedIndex()) {
                    case 0:
                        canvas.clearKeys();
                        // Toggles sound effects and music together: if both are on, both go off;
                        // if either is off, both go on.
                        if (SoundManager.isSfxEnabled() && SoundManager.isMusicEnabled()) {
                            SoundManager.setFlags(false, false);
                        } else {
                            SoundManager.setFlags(true, true);
                        }
                        break;
                    case 1:
                        // The volume key is not cleared, so holding it changes the volume by 1 on
                        // every update.
                        SoundManager.setVolume(SoundManager.getVolume() + 1);
                        break;
                    case 2:
                        // Record 4 switches between 1 and 0 and is mirrored into PoolGame.soundOn,
                        // which the constructor also reads at startup.
                        if (SaveStore.loadIntRecord4() == 1) {
                            SaveStore.saveIntRecord4(0);
                            PoolGame.soundOn = false;
                        } else {
                            SaveStore.saveIntRecord4(1);
                            PoolGame.soundOn = true;
                        }
                        canvas.clearKeys();
                        break;
                }
            } else if (canvas.isKeyHeld(canvas.KEY_DOWN)) {
                switch (menu.getSelectedIndex()) {
                    case 0:
                        canvas.clearKeys();
                        if (SoundManager.isSfxEnabled() && SoundManager.isMusicEnabled()) {
                            SoundManager.setFlags(false, false);
                        } else {
                            SoundManager.setFlags(true, true);
                        }
                        break;
                    case 1:
                        SoundManager.setVolume(SoundManager.getVolume() - 1);
                        break;
                    case 2:
                        if (SaveStore.loadIntRecord4() == 1) {
                            SaveStore.saveIntRecord4(0);
                            PoolGame.soundOn = false;
                        } else {
                            SaveStore.saveIntRecord4(1);
                            PoolGame.soundOn = true;
                        }
                        canvas.clearKeys();
                        break;
                }
            }
        }
    }

    /**
     * Draws the settings title twice, one pixel apart horizontally, then the menu and arrows, then
     * the value of the selected setting. Any exception ends the frame without output.
     */
    void paintMenuOverlay(Graphics g) {
        try {
            if (g != null) {
                g.drawImage(background, 0, 0, 0);
                TextRenderer.drawLocalizedText(TextRenderer.getString(2), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(2))) / 2, (60 - (TextRenderer.cTextHeight + 2)), g, 2);
                TextRenderer.drawLocalizedText(TextRenderer.getString(2), 1 + (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(2))) / 2, (60 - (TextRenderer.cTextHeight + 2)), g, 2);
                menu.paint(g);
                if (blinkFrame % 4 == 0) {
                    g.drawImage(arrowImage, 9, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(altArrowImage, canvas.screenWidth - altArrowImage.getWidth() - 9, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                    blinkFrame++;
                } else {
                    g.drawImage(arrowImage, 10, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(altArrowImage, canvas.screenWidth - arrowImage.getWidth() - 10, AngleMath.menu.getStartY() + 15, Graphics.LEFT | Graphics.TOP);
                    blinkFrame++;
                }
                int index = menu.getSelectedIndex();
                switch (index) {
                    case 0:
                        // Shows string 110 when both sound flags are on and string 97 otherwise,
                        // with the glyphs | and { placed 10 pixels left of and 3 pixels right of
                        // the label.
                        if (SoundManager.isSfxEnabled() && SoundManager.isMusicEnabled()) {
                            TextRenderer.drawLocalizedText(TextRenderer.getString(110), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(110))) / 2, (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                            TextRenderer.drawLocalizedText("|", (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(110))) / 2 - 10, (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                            TextRenderer.drawLocalizedText("{", (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(110))) / 2 + 3 + TextRenderer.measureText(TextRenderer.getString(110)), (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                        } else {
                            TextRenderer.drawLocalizedText(TextRenderer.getString(97), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(97))) / 2, (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                            TextRenderer.drawLocalizedText("|", (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(97))) / 2 - 10, (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                            TextRenderer.drawLocalizedText("{", (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(97))) / 2 + 3 + TextRenderer.measureText(TextRenderer.getString(97)), (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                        }
                        break;
                    case 1:
                        int color = g.getColor();

                        // Colour ramp over volume: for example, volume 50 falls in the second
                        // band, with G = 255 * 17 / 33 = 131 and B = 255 - 131.4 = 123 after
                        // truncation. At 66 the second band wins, and at 0 no band matches.
                        if ((SoundManager.getVolume() > 0) && (SoundManager.getVolume() < 33)) {
                            colorR = 0x000000;
                            colorG = 0x000000;
                            colorB = 0x0000FF;
                        } else if ((SoundManager.getVolume() >= 33) && (SoundManager.getVolume() <= 66)) {
                            colorR = 0x000000;
                            colorG = (int) ((255f * ((SoundManager.getVolume() - 33)) / 33f));
                            colorB = (int) (255f - (255f * ((SoundManager.getVolume() - 33)) / 33f));
                        } else if ((SoundManager.getVolume() >= 66) && (SoundManager.getVolume() < 99)) {
                            colorR = (int) ((255f * ((SoundManager.getVolume() - 66)) / 33f));
                            colorG = (int) (255f - (255f * ((SoundManager.getVolume() - 66)) / 33f));
                            colorB = 0x000000;
                        } else if (SoundManager.getVolume() >= 99) {
                            colorR = 0x0000FF;
                            colorG = 0x000000;
                            colorB = 0x000000;
                        }
                        g.setColor(colorR, colorG, colorB);
                        // The bar fills upward from the bottom of a 100-pixel frame; for example,
                        // volume 40 starts 60 pixels below the frame top and is 40 pixels tall.
                        g.fillRect((canvas.screenWidth - 10) / 2, 50 + (TextRenderer.cTextHeight + 2) * 1 + (100 - SoundManager.getVolume()), 10, SoundManager.getVolume());
                        g.setColor(0x00000000);
                        g.drawRect((canvas.screenWidth - 10) / 2, 50 + (TextRenderer.cTextHeight + 2) * 1, 10, 100);
                        // Restores the colour in use before the bar was drawn.
                        g.setColor(color);

                        break;
                    case 2:
                        int switchOption;
                        // Record value 0 shows string 97, and any other value shows string 110,
                        // with the same glyphs as item 0.
                        if (SaveStore.loadIntRecord4() == 0) {
                            switchOption = 97;
                            TextRenderer.drawLocalizedText(TextRenderer.getString(switchOption), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(switchOption))) / 2, (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                            TextRenderer.drawLocalizedText("|", (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(switchOption))) / 2 - 10, (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                            TextRenderer.drawLocalizedText("{", (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(switchOption))) / 2 + 3 + TextRenderer.measureText(TextRenderer.getString(switchOption)), (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                        } else {
                            switchOption = 110;
                            TextRenderer.drawLocalizedText(TextRenderer.getString(switchOption), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(switchOption))) / 2, (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                            TextRenderer.drawLocalizedText("|", (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(switchOption))) / 2 - 10, (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                            TextRenderer.drawLocalizedText("{", (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(switchOption))) / 2 + 3 + TextRenderer.measureText(TextRenderer.getString(switchOption)), (60 + (TextRenderer.cTextHeight + 2) * 2), g, 1);
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Left and right dispose the current room, table, mirror table and dialog model before loading
     * the neighbouring table, so two sets are never held at once. Fire or soft left continues only
     * for unlocked tables. Soft right goes back to player select.
     */
    void updateTableSelect() {
        if (canvas.isKeyHeld(canvas.KEY_LEFT)) {
            if (PoolGame.roomModel != null) {
                PoolGame.roomModel.dispose(); // Release mesh memory
            }
            PoolGame.roomModel = null;
            if (PoolGame.tableModel != null) {
                PoolGame.tableModel.dispose(); // Release mesh memory
            }
            PoolGame.tableModel = null;
            if (PoolGame.tableModelMirror != null) {
                PoolGame.tableModelMirror.dispose(); // Release mesh memory
            }
            PoolGame.tableModelMirror = null;
            if (canvas.gameScreen.dialogModel != null) {
                canvas.gameScreen.dialogModel.dispose(); // Release mesh memory
            }
            canvas.gameScreen.dialogModel = null;
            tableIndex--;
            if (tableIndex < 0) {
                // Wraps left from 0 to 3; right wraps with % 4, so tables 0..3 form a ring.
                tableIndex = 3;
            }
            // The room and table come from parallel AngleMath arrays at the same index and share
            // one texture path.
            loadPoolRoom(AngleMath.mapModels[tableIndex], AngleMath.textures[tableIndex], 2);
            loadPoolTable(AngleMath.models[tableIndex], AngleMath.textures[tableIndex], 2);
            // Puts the new models in their standard positions and restarts the camera orbit at 90
            // degrees.
            resetCamera();
            canvas.clearKeys();
        } else if (canvas.isKeyHeld(canvas.KEY_RIGHT)) {
            if (PoolGame.roomModel != null) {
                PoolGame.roomModel.dispose(); // Release mesh memory
            }
            PoolGame.roomModel = null;
            if (PoolGame.tableModel != null) {
                PoolGame.tableModel.dispose(); // Release mesh memory
            }
            PoolGame.tableModel = null;
            if (PoolGame.tableModelMirror != null) {
                PoolGame.tableModelMirror.dispose(); // Release mesh memory
            }
            PoolGame.tableModelMirror = null;
            if (canvas.gameScreen.dialogModel != null) {
                canvas.gameScreen.dialogModel.dispose(); // Release mesh memory
            }
            canvas.gameScreen.dialogModel = null;
            tableIndex++;
            tableIndex %= 4;
            PoolGame.log(AngleMath.mapModels[tableIndex] + " " + AngleMath.textures[tableIndex]);
            loadPoolRoom(AngleMath.mapModels[tableIndex], AngleMath.textures[tableIndex], 2);
            loadPoolTable(AngleMath.models[tableIndex], AngleMath.textures[tableIndex], 2);
            resetCamera();
            canvas.clearKeys();
        } else if (canvas.isKeyHeld(canvas.KEY_FIRE) || canvas.isKeyHeld(canvas.KEY_SOFT_LEFT)) {
            // A table above AngleMath.unlockedLevel is not accepted; the press is only cleared.
            if (tableIndex <= AngleMath.unlockedLevel) {
                screenState = 9;
                AngleMath.menus &= ~0x0000000F; // clear bits 0-3
                AngleMath.menus |= (selection0 & 0xF);

                AngleMath.menus &= ~0x000000F0; // clear bits 4-7
                // Here the table number goes in bits 4-7, the field the log below reads as the
                // table.
                AngleMath.menus |= ((tableIndex & 0xF) << 4);

                AngleMath.menus &= ~0x00000F00; // clear bits 8-11
                AngleMath.menus |= ((selection1 & 0xF) << 8);

                AngleMath.menus &= ~0x0000F000; // clear bits 12-15
                AngleMath.menus |= ((selection2 & 0xF) << 12);

                PoolGame.log("Human Player: " + AngleMath.getSecondNibble() + 
                            " :: Table: " + AngleMath.getThirdNibble() + 
                            " :: Cue: " + AngleMath.getHighNibble());
                // Loads the intro screen, then waits six times 55 ms (330 ms in total) before
                // returning.
                loadImages();
                PoolGame.pause(55);
                PoolGame.pause(55);
                PoolGame.pause(55);
                PoolGame.pause(55);
                PoolGame.pause(55);
                PoolGame.pause(55);

            }
            canvas.clearKeys();
        } else {
            if (canvas.isKeyHeld(canvas.KEY_SOFT_RIGHT)) {
                screenState = 1;
                loadImages();
            }
            // Keys are cleared on every other path, so a stray press does not carry over.
            canvas.clearKeys();
        }
    }

    /**
     * Renders the rotating room and table first, then copies only the top and bottom 44-pixel
     * strips of the background over them, leaving the 3D view visible in between.
     */
    void paintTableSelect(Graphics g) {
        try {
            if (g != null) {
                g.setColor(255, 255, 255);
                renderFrame(g);
                g.setClip(0, 0, canvas.screenWidth, 44);

                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, canvas.screenHeight - 44, canvas.screenWidth, 44);
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight); // restore original clip
       
                final int h = 72 ;
                final int w = 100+40;
                // bandTop is the top of a 72 px band centred on screen.
                final int bandTop = (canvas.screenHeight - h) / 2;
                final int bandLeft = (canvas.screenWidth - w) / 2;
                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                // For a locked table, string 72 is drawn at four one-pixel offsets in style 1 and
                // then centred in style 2, which gives the centred text an edge.
                if(AngleMath.unlockedLevel < tableIndex){
                    TextRenderer.drawLocalizedText(TextRenderer.getString(72), 1+(canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(72))) / 2, bandTop + (h - TextRenderer.cTextHeight) / 2, g, 1);
                    TextRenderer.drawLocalizedText(TextRenderer.getString(72), -1+(canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(72))) / 2, bandTop + (h - TextRenderer.cTextHeight) / 2, g, 1);
                    TextRenderer.drawLocalizedText(TextRenderer.getString(72), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(72))) / 2, 1+bandTop + (h - TextRenderer.cTextHeight) / 2, g, 1);
                    TextRenderer.drawLocalizedText(TextRenderer.getString(72), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(72))) / 2, -1+bandTop + (h - TextRenderer.cTextHeight) / 2, g, 1);
                    TextRenderer.drawLocalizedText(TextRenderer.getString(72), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(72))) / 2, bandTop + (h - TextRenderer.cTextHeight) / 2, g, 2);
                    g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                }
                 // The table title sits three text rows above the bottom; string 71 is drawn above
                 // the band for every table except index 3.
                 TextRenderer.drawLocalizedText(AngleMath.titles[tableIndex], (canvas.screenWidth - TextRenderer.measureText(AngleMath.titles[tableIndex])) / 2, canvas.screenHeight - (TextRenderer.cTextHeight + 4) * 3, g, 1);
                if(tableIndex != 3)
                    TextRenderer.drawLocalizedText(TextRenderer.getString(71), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(71))) / 2, (bandTop - (TextRenderer.cTextHeight + 4)), g, 1);
                if (blinkFrame % 4 == 0) {
                    // Arrows are centred vertically on the band at the left and right edges and
                    // shift by one pixel on three paints out of four.
                    g.drawImage(iconImage, 4, (bandTop + (h - iconImage.getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
                    g.drawRegion(iconImage, 0, 0, iconImage.getWidth(), iconImage.getHeight(), Sprite.TRANS_MIRROR, (canvas.screenWidth - 14), (bandTop + (h - iconImage.getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
                    blinkFrame++;
                    blinkFrame %= 4;
                } else {
                    g.drawImage(iconImage, 5, (bandTop + (h - iconImage.getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
                    g.drawRegion(iconImage, 0, 0, iconImage.getWidth(), iconImage.getHeight(), Sprite.TRANS_MIRROR, (canvas.screenWidth - 15), (bandTop + (h - iconImage.getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
                    blinkFrame++;
                    blinkFrame %= 4;
                }
                TextRenderer.drawLocalizedText(leftText, 5, canvas.screenHeight - TextRenderer.cTextHeight - 2, g, 1);
                TextRenderer.drawLocalizedText(rightText, canvas.screenWidth - TextRenderer.measureText(rightText) - 1, canvas.screenHeight - TextRenderer.cTextHeight - 2, g, 1);
                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight); // restore original clip
            } else {
                PoolGame.log("f");
            }
        } catch (Exception e) {
            PoolGame.log("f2");
            e.printStackTrace();
        }
    }
    /**
     * Frame number posed by paintGirl on each paint; loadImages sets it to the lower bound when
     * state 9 is entered.
     */
    static int rangeCursor = 1;

    /**
     * State 7 input: fire or soft left goes to the intro screen (state 9) after stopping the
     * sound. Keys 0 to 5 are not cleared, so holding one changes its spin value by 10 on every
     * update.
     */
    void updateSpinControls() {
        if (canvas.isKeyHeld(canvas.KEY_FIRE) || canvas.isKeyHeld(canvas.KEY_SOFT_LEFT)) {
            canvas.clearKeys();
            screenState = 9;
            SoundManager.stopSound();
            loadImages();
        } else if (canvas.isKeyHeld(canvas.KEY_0)) {
            spinX += 10;
        } else if (canvas.isKeyHeld(canvas.KEY_1)) {
            spinX -= 10;
        } else if (canvas.isKeyHeld(canvas.KEY_2)) {
            spinY += 10;
        } else if (canvas.isKeyHeld(canvas.KEY_3)) {
            spinY -= 10;
        } else if (canvas.isKeyHeld(canvas.KEY_4)) {
            spinZ += 10;
        } else if (canvas.isKeyHeld(canvas.KEY_5)) {
            spinZ -= 10;
        }
    }

/**
 * Spin values changed by the number keys in state 7.
 */
float spinX = 0f;
float spinY = 0f;
float spinZ = 0f;

    /**
     * State 7 painter: background, typewriter text from textLines and the bottom caption, then
     * renderFrame, so the character model is drawn over the text.
     */
    void paintScrollingText(Graphics g) {
        int i = 0;
        try {
            if (g != null) {
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                final int leftX = 10;
                // tileW, baseX1 and leftX are computed but not used for drawing in this method.
                final int tileW = playerIcons.getWidth() / 9;
                final int baseX1 = (canvas.screenWidth - tileW) / 2;

                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                
                
                // typeTick cycles 0..3, so a new character appears every fourth paint.
                typeTick++;
                typeTick %= 4;
                
                   // Draws from textScroll up to textLine; the break stops at the end of the array
                   // or past the line being typed.
                   for (i = 0; i < (textLine - textScroll + 1); i++) {
                        if ((i + textScroll) > textLines.length - 1 || (i + textScroll) > textLine) {
                            break;
                        }
                        if (i + textScroll == textLine) {
                            // The line being typed shows only its first textCharIndex characters.
                            TextRenderer.drawLocalizedText(textLines[i + textScroll].substring(0, textCharIndex), (10), textY + (TextRenderer.cTextHeight + lineGap) * i, g, 1);
                        } else {
                            TextRenderer.drawLocalizedText(textLines[i + textScroll], (10), textY + (TextRenderer.cTextHeight + lineGap) * i, g, 1);
                        }
                    }

                if (typeTick == 0) {
                    textCharIndex++;
                    // When the line is complete, typing moves to the start of the next line; for
                    // example, a 5-character line advances after its fifth character is shown.
                    if (textCharIndex >= textLines[textLine].length()) {
                        textCharIndex = 0;
                        textLine++;
                        // Past the last line, the cursor stays on the last line with all of it
                        // shown, so the text rests fully typed.
                        if (textLine > textLines.length - 1) {
                            textLine--;
                            textCharIndex = (byte) textLines[textLine].length();
                        }
                        if (textLine - textScroll >= maxScrollLines) {
                            textScroll++;
                        }
                    }
                }
                // Caption string 16 sits at the bottom left, lineGap pixels above the bottom edge.
                TextRenderer.drawLocalizedText(TextRenderer.getString(16), 5, canvas.screenHeight - TextRenderer.cTextHeight - lineGap, g, 1);
                renderFrame(g);
                // restore clip
                g.setClip(clipX, clipY, clipW, clipH);
            } else {
                PoolGame.log("f");
            }
        } catch (Exception e) {
            PoolGame.log("f2");
            e.printStackTrace();
        }
    }

    /**
     * State 9 input: only fire or soft left acts. It switches to the toss screen (loadImages
     * disposes the character), then also disposes the room, tables and dialog model, since the
     * toss screen draws only 2D images.
     */
    void updateIntroScreen() {
        if (canvas.isKeyHeld(canvas.KEY_FIRE) || canvas.isKeyHeld(canvas.KEY_SOFT_LEFT)) {
            canvas.clearKeys();
            screenState = 8;
            SoundManager.stopSound();
            loadImages();
            if (PoolGame.roomModel != null) {
                PoolGame.roomModel.dispose();
            }
            PoolGame.roomModel = null;
            if (PoolGame.tableModel != null) {
                PoolGame.tableModel.dispose();
            }
            PoolGame.tableModel = null;
            if (PoolGame.tableModelMirror != null) {
                PoolGame.tableModelMirror.dispose();
            }
            PoolGame.tableModelMirror = null;
            if (canvas.gameScreen.dialogModel != null) {
                canvas.gameScreen.dialogModel.dispose();
            }
            canvas.gameScreen.dialogModel = null;
        } else if (canvas.isKeyHeld(canvas.KEY_SOFT_RIGHT)) {
        } else if (canvas.isKeyHeld(canvas.KEY_0)) {

        } else if (canvas.isKeyHeld(canvas.KEY_1)) {

        } else if (canvas.isKeyHeld(canvas.KEY_2)) {

        } else if (canvas.isKeyHeld(canvas.KEY_3)) {

        } else if (canvas.isKeyHeld(canvas.KEY_4)) {

        } else if (canvas.isKeyHeld(canvas.KEY_5)) {

        } else if (canvas.isKeyHeld(canvas.KEY_6)) {

        } else if (canvas.isKeyHeld(canvas.KEY_7)) {
        } else if (canvas.isKeyHeld(canvas.KEY_8)) {
        }
    }

    /**
     * State 9 painter: the room and character first, then the top and bottom 44-pixel strips of
     * the background, then the typewriter text from introLines inside the bottom strip, with the
     * same line and scroll rules as state 7.
     */
    void paintIntroText(Graphics g) {
        int i = 0;
        try {
            
                if (g != null) {
                    renderFrame(g);
                    g.setClip(0, 0, canvas.screenWidth, 44);
                    g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, canvas.screenHeight - 44, canvas.screenWidth, 44);
                    g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight); 
                    final int leftX = 10;
                    final int tileW = playerIcons.getWidth() / 9;
                    final int baseX1 = (canvas.screenWidth - tileW) / 2;

                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipW = g.getClipWidth();
                    int clipH = g.getClipHeight();

                    
                    typeTick++;
                    // Modulo 1 leaves typeTick at 0 on every paint, so a character is added on
                    // each paint, four times the rate of state 7.
                    typeTick %= 1;
                    
                    for (i = 0; i < (textLine - textScroll + 1); i++) {
                        if ((i + textScroll) > introLines.length - 1 || (i + textScroll) > textLine) {
                            break;
                        }
                        if (i + textScroll == textLine) {
                            TextRenderer.drawLocalizedText(introLines[i + textScroll].substring(0, textCharIndex), (10), textY + (TextRenderer.cTextHeight + lineGap) * i, g, 1);
                        } else {
                            TextRenderer.drawLocalizedText(introLines[i + textScroll], (10), textY + (TextRenderer.cTextHeight + lineGap) * i, g, 1);
                        }
                    }

                    if (typeTick == 0) {
                        textCharIndex++;
                        if (textCharIndex >= introLines[textLine].length()) {
                            textCharIndex = 0;
                            textLine++;
                            if (textLine > introLines.length - 1) {
                                textLine--;
                                textCharIndex = (byte) introLines[textLine].length();
                            }
                            if (textLine - textScroll >= maxScrollLines) {
                                textScroll++;
                            }
                        }
                    }

                    TextRenderer.drawLocalizedText(TextRenderer.getString(16), 5, canvas.screenHeight - TextRenderer.cTextHeight - lineGap, g, 1);
                    // restore clip
                    g.setClip(clipX, clipY, clipW, clipH);
                } else {
                    PoolGame.log("f");
                }

        
        } catch (Exception e) {
            PoolGame.log("f2");
            e.printStackTrace();
        }
    }

    /**
     * Left and right change the picked side only before a flip, wrapping within 0..1. A held up or
     * down key blocks fire. Fire starts the flip when idle, or starts the game once the result is
     * shown.
     */
    void updateToss() {
        if (canvas.isKeyHeld(canvas.KEY_LEFT)) {
            if (!tossDone && !tossFlipping) {
                menuIndex--;
            }
            if (menuIndex < 0) {
                menuIndex = 1;
            }
        } else if (canvas.isKeyHeld(canvas.KEY_RIGHT)) {
            if (!tossDone && !tossFlipping) {
                menuIndex++;
            }
            if (menuIndex > 1) {
                menuIndex = 0;
            }
        } else if (!canvas.isKeyHeld(canvas.KEY_DOWN) && !canvas.isKeyHeld(canvas.KEY_UP)) {
            if (canvas.isKeyHeld(canvas.KEY_FIRE) || canvas.isKeyHeld(canvas.KEY_SOFT_LEFT)) {
                if (tossDone) {
                    // the player breaks when the picked side matches the coin result
                    if (menuIndex == flipTarget % 2) {
                        // playerBreaks is set to 1 when the side matches the result and 0
                        // otherwise. Then the game is started and the canvas leaves the menu
                        // (currentScreen = 1).
                        AngleMath.playerBreaks = 1;
                    } else {
                        AngleMath.playerBreaks = 0;
                    }
                    PoolGame.log(flipTarget + ", " + AngleMath.playerBreaks);
                    PoolGame.startGame();
                    canvas.currentScreen = 1;
                } else if (!tossFlipping) {
                    tossFlipping = true;
                    // nextInt() % 30 lies in -29..29, so 10 plus it lies in -19..39 and the
                    // absolute value in 0..39. For example, -25 gives |10 - 25| = 15, an odd
                    // count, so the result is side 1.
                    flipTarget = (byte) Math.abs(10 + new Random().nextInt() % 30);
                    flipCount = 0;
                }
            }
        }
        // Clears keys on every update, so each press acts once and a held key does not repeat.
        canvas.clearKeys();
    }

    /**
     * Draws the toss table centred on screen, then one of three views: the two side coins while
     * idle, the spinning coin while flipping, or the result coin with its message.
     */
    void paintToss(Graphics g) {
        try {
            if (g != null) {
                g.setColor(255, 255, 255);
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                int tableX = (canvas.screenWidth - playerIcons.getWidth()) / 2;
                int tableY = (canvas.screenHeight - playerIcons.getHeight()) / 2;
                int coinW = 56;
                int coinH = 56;
                int coinFrames = 10;
                g.drawImage(playerIcons, tableX, tableY, Graphics.LEFT | Graphics.TOP);
                if (!tossDone) {
                    if (tossFlipping) {
                        g.setClip((canvas.screenWidth - coinW) / 2, (canvas.screenHeight - coinH) / 2, coinW, coinH);
                        // The flip advances once per paint, not per update; frames 2..7 of the
                        // coin strip cycle (flipCount % 6 + 2), and each flip paint ends with a 50
                        // ms pause.
                        g.drawImage(iconImage, (canvas.screenWidth - coinW) / 2 - (flipCount % 6 + 2) * coinW, (canvas.screenHeight - coinH) / 2, Graphics.LEFT | Graphics.TOP);
                        flipCount++;
                        // The flip stops after flipTarget + 1 frames; with flipTarget 0, the first
                        // paint already ends it.
                        if (flipCount > flipTarget) {
                            tossFlipping = false;
                            tossDone = true;
                        }
                        PoolGame.pause(50);
                    } else {
                        g.setClip(tableX + 20, tableY + (playerIcons.getHeight() - coinW) / 2, coinW, coinH);
                        // Idle coins highlight the pick: menuIndex 0 shows frame 1 on the left and
                        // frame 8 on the right, and menuIndex 1 shows frames 0 and 9.
                        g.drawImage(iconImage, tableX + 20 - coinW * (1 - menuIndex), tableY + (playerIcons.getHeight() - coinW) / 2, Graphics.LEFT | Graphics.TOP);
                        g.setClip(canvas.screenWidth - 20 - coinW, tableY + (playerIcons.getHeight() - coinW) / 2, coinW, coinH);
                        g.drawImage(iconImage, canvas.screenWidth - 20 - coinW - coinW * (coinFrames - 2 + menuIndex), tableY + (playerIcons.getHeight() - coinW) / 2, Graphics.LEFT | Graphics.TOP);
                        // Caption string 74 + menuIndex names the picked side under the table,
                        // with string 73 as the soft key caption.
                        TextRenderer.drawLocalizedText(TextRenderer.getString(74 + menuIndex), (canvas.screenWidth - TextRenderer.measureText(TextRenderer.getString(74 + menuIndex))) / 2, tableY + playerIcons.getHeight() + 14, g, 1);
                        TextRenderer.drawLocalizedText(TextRenderer.getString(73), 5, canvas.screenHeight - TextRenderer.cTextHeight - 2, g, 1);
                        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                    }
                } else {
                    g.setClip((canvas.screenWidth - coinW) / 2, tableY + 40, coinW, coinH);
                    // The result coin shows frame 0 for an even flipTarget and frame 9 for an odd
                    // one.
                    g.drawImage(iconImage, (canvas.screenWidth - coinW) / 2 - coinW * (9 * (flipTarget % 2)), (canvas.screenHeight - coinH) / 2, Graphics.LEFT | Graphics.TOP);
                    String[] resultLines;
                    // Message 115 appears when the pick matches the result, and 116 otherwise,
                    // wrapped at 15 characters.
                    if (menuIndex == flipTarget % 2) {
                        resultLines = TextRenderer.wrapText(TextRenderer.getString(115), 15);
                    } else {
                        resultLines = TextRenderer.wrapText(TextRenderer.getString(116), 15);
                    }
                    for (int i = 0; i < resultLines.length; i++) {
                        // Lines stack upward from just below the table, with an extra 8-pixel lift
                        // when there is more than one; for example, two lines with 12-pixel text
                        // sit at base - 8 - 19 and base - 8.
                        if (resultLines.length > 1) {
                            TextRenderer.drawLocalizedText(resultLines[i], (canvas.screenWidth - TextRenderer.measureText(resultLines[i])) / 2, -8 + tableY + playerIcons.getHeight() + 14 - (TextRenderer.cTextHeight + 7) * (resultLines.length - i - 1), g, 2);
                        } else {
                            TextRenderer.drawLocalizedText(resultLines[i], (canvas.screenWidth - TextRenderer.measureText(resultLines[i])) / 2, tableY + playerIcons.getHeight() + 14 - (TextRenderer.cTextHeight + 7) * (resultLines.length - i - 1), g, 2);
                        }
                    }
                    TextRenderer.drawLocalizedText(TextRenderer.getString(0), 5, canvas.screenHeight - TextRenderer.cTextHeight - 2, g, 1);
                    g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                }
                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
            } else {
                PoolGame.log("f");
            }
        } catch (Exception e) {
            PoolGame.log("f2");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the game screen is paused. Otherwise it dispatches input for the current
     * state; state 6 also advances the character animation when a model is loaded.
     */
    public void update() {
        if (canvas.gameScreen.paused) {
            return;
        }
        if (screenState == 6 && PoolGame.animModel != null) {
            PoolGame.animModel.animate(PoolGame.viewCamera.getViewTransform(), System.currentTimeMillis());
        }
        switch (screenState) {
            case 0:
                updateMainMenu();
                break;
            case 1:
                updatePlayerSelect();
                break;
            case 2:
                updateTableSelect();
                break;
            case 3:
                updateMenuSettings();
                break;
            case 4:
                updateSplash();
                break;
            case 5:
            case 6:
                // The text pages scroll on every update while up or down is held. Soft right
                // clears only its own key flag and returns to the main menu, keeping its
                // selection.
                if (canvas.isKeyHeld(canvas.KEY_UP)) {
                    AngleMath.st.scrollUp();
                } else if (canvas.isKeyHeld(canvas.KEY_DOWN)) {
                    AngleMath.st.scrollDown();
                } else if (canvas.isKeyHeld(canvas.KEY_SOFT_RIGHT)) {
                    canvas.keyStates[canvas.KEY_SOFT_RIGHT] = false;
                    screenState = 0;
                    menuNeedsReset = false;
                    loadImages();
                }
                break;
            case 7:
                updateSpinControls();
                break;
            case 8:
                updateToss();
                break;
            case 9:
                // Advances the character animation by 25 before handling input; this needs the
                // model that the state 9 load put in place.
                PoolGame.animModel.tick(25);
                updateIntroScreen();
                break;
            case 10:
                if (canvas.isKeyHeld(canvas.KEY_SOFT_RIGHT)) {
                    screenState = 0;
                    menuNeedsReset = false;
                    loadImages();
                    canvas.clearKeys();
                } else if (canvas.isKeyHeld(canvas.KEY_SOFT_LEFT) || canvas.isKeyHeld(canvas.KEY_FIRE)) {
                    canvas.clearKeys();
                    // Fire or soft left on the exit prompt quits the MIDlet; soft right returns to
                    // the main menu.
                    Mobile3DevMIDlet.quit();
                }
                break;
            case 11:
                updateOptions();
                break;
            default:
                break;
        }
    }

    /**
     * Asking for the state already shown does nothing. Entering state 2 first replaces the room
     * and table models with those for tableIndex, because loadImages for state 2 does not load
     * them.
     */
    public static void setScreen(byte newScreen) {
        if (newScreen != screenState) {
            if (newScreen == 2) {
                if (PoolGame.roomModel != null) {
                    PoolGame.roomModel.dispose();
                }
                PoolGame.roomModel = null;
                if (PoolGame.tableModel != null) {
                    PoolGame.tableModel.dispose();
                }
                PoolGame.tableModel = null;
                if (PoolGame.tableModelMirror != null) {
                    PoolGame.tableModelMirror.dispose();
                }
                PoolGame.tableModelMirror = null;
                instance.loadPoolRoom(AngleMath.mapModels[tableIndex], AngleMath.textures[tableIndex], 2);
                instance.loadPoolTable(AngleMath.models[tableIndex], AngleMath.textures[tableIndex], 2);
                resetCamera();
            }
            screenState = newScreen;
            loadImages();
        }
    }

    /**
     * Builds the room model, places its projection centre at the screen middle with a perspective
     * width of two thirds of the canvas width, and turns it -90 degrees about X. If construction
     * throws, only a message is printed and the field keeps its previous value, which the callers
     * have set to null.
     */
    public static void loadPoolRoom(String modelPath, String texturePath, int mode) {
        try {
            PoolGame.roomModel = new MascotModel(modelPath, texturePath, null, 0);
            PoolGame.roomModel.setScale(327680, 327680, 327680);
            PoolGame.roomModel.setCenter(canvas.getWidth() / 2, canvas.getHeight() / 2);
            PoolGame.roomModel.setPerspective(nearPlane, farPlane, canvas.getWidth() * 2 / 3, canvas.getHeight());
            PoolGame.roomModel.setRotationX(-90.0F);
            // These translations hold only until resetCamera, which moves the room back to the
            // origin.
            PoolGame.roomModel.setTranslateX(350.0);
            PoolGame.roomModel.setTranslateY(100.0);
            PoolGame.roomModel.setTranslateZ(-2950.0);
        } catch (Exception e) {
            System.out.println("Exception In loadPoolRoom() In Game");
        }
    }

    /**
     * Builds the table twice from the same files; the second copy is turned 180 degrees about Y
     * and shifted 1850 along Z, and resetCamera keeps that Z shift.
     */
    public static void loadPoolTable(String modelPath, String texturePath, int mode) {
        try {
            PoolGame.tableModel = new MascotModel(modelPath, texturePath, null, 0);
            PoolGame.tableModel.setScale(327680, 327680, 327680);
            PoolGame.tableModel.setCenter(canvas.getWidth() / 2, canvas.getHeight() / 2);
            PoolGame.tableModel.setPerspective(nearPlane, farPlane, canvas.getWidth() * 2 / 3, canvas.getHeight());
            PoolGame.tableModel.setRotationX(-90.0F);
            PoolGame.tableModel.setTranslateX(0.0);
            PoolGame.tableModel.setTranslateY(0.0);
            PoolGame.tableModel.setTranslateZ(0.0);
            PoolGame.tableModelMirror = new MascotModel(modelPath, texturePath, null, 0);
            PoolGame.tableModelMirror.setScale(327680, 327680, 327680);
            PoolGame.tableModelMirror.setCenter(canvas.getWidth() / 2, canvas.getHeight() / 2);
            PoolGame.tableModelMirror.setPerspective(nearPlane, farPlane, canvas.getWidth() * 2 / 3, canvas.getHeight());
            PoolGame.tableModelMirror.setRotationX(-90.0F);
            PoolGame.tableModelMirror.setRotationY(180.0F);
            PoolGame.tableModelMirror.setTranslateX(0.0);
            PoolGame.tableModelMirror.setTranslateY(0.0);
            PoolGame.tableModelMirror.setTranslateZ(1850.0);
        } catch (Exception e) {
            System.out.println("Exception In loadPoolTable() In Game");
        }
    }

    // places the camera on a circle around the table for the current angle
    public void updateCamera() {
        // Applies the angle before wrapping it, so the camera may briefly get values past 360
        // degrees.
        camera.setRotationY(cameraAngle);
        cameraPitch = 20.0F;
        cameraAngle %= 360.0F;
        // Worked example: at 90 degrees the yaw is -pi/2 and cos(-20 degrees) is 0.94, giving X
        // offset (int)(5 * -1 * 0.94) = -4, Z offset 0 and Y offset -500 - (int)(-1.71) = -499.
        float yaw = (float) -(cameraAngle * Math.PI) / 180.0F;
        float pitch = (float) -(cameraPitch * Math.PI) / 180.0F;
        cosPitch = Math.cos(pitch);
        float radius = 5.0F;
        camera.setOffsetX((int) (radius * Math.sin(yaw) * cosPitch));
        camera.setOffsetY(-500 - (int) (radius * Math.sin(pitch)));
        camera.setOffsetZ((int) (radius * -Math.cos(yaw) * cosPitch));
    }

    /**
     * Replaces the camera with a new one built from three fixed vectors, sets all three models
     * back to a common scale and to their start positions, and sets the orbit angle to 90 degrees.
     */
    public static void resetCamera() {
        camera = new Camera(new Vector3D(0, 0, -4096), new Vector3D(0, 0, 4096), new Vector3D(0, 4096, 0));
        PoolGame.roomModel.setScale(102400, 102400, 102400);
        PoolGame.tableModel.setScale(102400, 102400, 102400);
        PoolGame.tableModelMirror.setScale(102400, 102400, 102400);
        PoolGame.roomModel.setTranslateX(0.0);
        PoolGame.roomModel.setTranslateY(0.0);
        PoolGame.roomModel.setTranslateZ(0.0);
        PoolGame.tableModel.setTranslateY(0.0);
        PoolGame.tableModel.setTranslateX(0.0);
        PoolGame.tableModel.setTranslateZ(0.0);
        PoolGame.tableModelMirror.setTranslateY(0.0);
        PoolGame.tableModelMirror.setTranslateX(0.0);
        PoolGame.tableModelMirror.setTranslateZ(1850.0);
        cameraAngle = 90.0F;
    }

    /**
     * Scales are set again on every paint because the loaders and resetCamera leave different
     * values. The room is drawn at twice the menu scale in state 9. The camera turns by 1 degree
     * per paint only in states 2 and 4, and the tables are drawn only in those states.
     */
    public void paintRoom(Graphics g) {
        boolean bound = false;
        try {
            PoolGame.tableModel.setScale(102400, 102400, 102400);
            PoolGame.tableModelMirror.setScale(102400, 102400, 102400);
            switch (screenState) {
                case 9:
                    PoolGame.roomModel.setScale(204800, 204800, 204800);
                    break;
                default:
                    PoolGame.roomModel.setScale(102400, 102400, 102400);
                    break;
            }
            if (screenState == 2 || screenState == 4) {
                cameraAngle += 1;
            }
            updateCamera();
            // bound records a successful bind, so finally releases the graphics only when it was
            // actually bound, even if rendering throws.
            PoolGame.g3d.bind(g);
            bound = true;
            // The room and tables take the orbit camera's view transform with time 0, so they have
            // a fixed pose.
            PoolGame.roomModel.animate(camera.getViewTransform(), 0L);
            PoolGame.tableModel.animate(camera.getViewTransform(), 0L);
            PoolGame.tableModelMirror.animate(camera.getViewTransform(), 0L);
            PoolGame.roomModel.render(PoolGame.g3d, 0, 0, PoolGame.effect);
            switch (screenState) {
                case 2:
                case 4:
                    PoolGame.tableModel.render(PoolGame.g3d, 0, 0, PoolGame.effect);
                    PoolGame.tableModelMirror.render(PoolGame.g3d, 0, 0, PoolGame.effect);
                    break;
                default:
                    break;
            }
            PoolGame.g3d.flush();
        } catch (Exception e) {
            PoolGame.log("Exception in paintRoom in MainMenu");
        } finally {
            if (bound) {
                PoolGame.g3d.release(g);
            }
        }
    }

    /**
     * Binds the 3D context, poses the character at rangeCursor using PoolGame.viewCamera, steps
     * the cursor by 2 and renders it. A null model is logged, and only the flush is done.
     */
    public void paintGirl(Graphics g) {
        boolean bound = false;
        try {
            if (PoolGame.animModel == null) {
                PoolGame.log("it is start: but is null value");
            }
            PoolGame.g3d.bind(g);
            bound = true;
            if (PoolGame.animModel != null) {
                // ping-pong the animation frame between the range bounds
                if (rangeCursor >= rangeBounds[1]) {
                    // Worked example with bounds 82..131: the cursor shows 82, 84, ..., 130, then
                    // reaches 132, is pulled back to 130 and turns downward; at the bottom, 80 is
                    // pushed up to 82 and turns upward.
                    rangeCursor -= 2;
                    rangeUp = false;
                } else if (rangeCursor < rangeBounds[0]) {
                    rangeCursor += 2;
                    rangeUp = true;
                }
                PoolGame.animModel.applyPose(PoolGame.viewCamera.getViewTransform(), rangeCursor);
                if (rangeUp) {
                    rangeCursor += 2;
                } else {
                    rangeCursor -= 2;
                }
                PoolGame.animModel.render(PoolGame.g3d, 0, 0, PoolGame.effect);
            }
            PoolGame.g3d.flush();
        } catch (Exception e) {
            PoolGame.log("Here is an exception in rendering menu gal ");
        } finally {
            if (bound) {
                PoolGame.g3d.release(g);
            }
        }
    }

    /**
     * Chooses the 3D layers per state: the room alone in states 2 and 4, the character alone in 7,
     * and the room then the character in 9. Other states draw no 3D.
     */
    public void renderFrame(Graphics g) {
        try {
            switch (screenState) {
                case 2:
                case 4:
                    paintRoom(g);
                    break;
                case 7:
                    paintGirl(g);
                    break;
                case 9:
                    paintRoom(g);
                    paintGirl(g);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("EGame::renderFrame :- " + e.toString());
        }
    }

    /**
     * Stops the current sound and releases the player when the scene is left.
     */
    public void finish() {
        SoundManager.stopSound();
        SoundManager.releasePlayer();
    }

    /**
     * Does nothing while paused. Otherwise it starts the music that belongs to states 9, 4 and 7
     * and records its name in GameCanvas.currentSound.
     */
    public void start() {
        if (canvas.gameScreen.paused) {
            return;
        }
        if (screenState == 9) {
            SoundManager.playSound((byte) 6);
            GameCanvas.currentSound = "IntroSound";
        } else if (screenState == 4) {
            SoundManager.playSound((byte) 3);
            GameCanvas.currentSound = "SplashSound";
        } else if (screenState == 7) {
            SoundManager.playSound((byte) 5);
            GameCanvas.currentSound = "Bartender Sound";
        }
    }

    /**
     * Requests garbage collection and clears the screen to black on every paint. A paused game
     * shows only the pause screen; otherwise the painter for the current state is called.
     */
    public void paint2(Graphics g) {
        System.gc();
        Runtime.getRuntime().gc();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        if (canvas.gameScreen.paused) {
            canvas.gameScreen.paintPause(g);
            return;
        }
        switch (screenState) {
            case 0:
                paintMainMenu(g);
                break;
            case 1:
                paintPlayerSelect(g);
                break;
            case 2:
                paintTableSelect(g);
                break;
            case 3:
                paintMenuOverlay(g);
                break;
            case 4:
                paintSplash(g);
                break;
            case 5:
            case 6:
                // The text pages draw their title (string 3 for state 6, string 1 for state 5)
                // twice, one pixel apart horizontally, then paint AngleMath.st.
                g.drawImage(background, 0, 0, 0);
                if (screenState == 6) {
                    TextRenderer.drawLocalizedText(TextRenderer.getString(3), (canvas.getWidth() - TextRenderer.measureText(TextRenderer.getString(3))) / 2, 60 - (TextRenderer.cTextHeight + 2), g, 2);
                    TextRenderer.drawLocalizedText(TextRenderer.getString(3), (canvas.getWidth() - TextRenderer.measureText(TextRenderer.getString(3))) / 2 + 1, 60 - (TextRenderer.cTextHeight + 2), g, 2);
                } else if (screenState == 5) {
                    TextRenderer.drawLocalizedText(TextRenderer.getString(1), (canvas.getWidth() - TextRenderer.measureText(TextRenderer.getString(1))) / 2, 60 - (TextRenderer.cTextHeight + 2), g, 2);
                    TextRenderer.drawLocalizedText(TextRenderer.getString(1), (canvas.getWidth() - TextRenderer.measureText(TextRenderer.getString(1))) / 2 + 1, 60 - (TextRenderer.cTextHeight + 2), g, 2);
                }
                try {
                    AngleMath.st.paint(g);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                paintScrollingText(g);
                break;
            case 8:
                paintToss(g);
                break;
            case 9:
                paintIntroText(g);
                break;
            case 10:
                Image image = null;
                try {
                    // The exit prompt builds a new background image on every paint instead of
                    // reusing the one from loadImages.
                    image = buildMenuBackground();
                } catch (Exception e) {
                }
                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                g.drawImage(image, 0, 0, 0);
                // Prompt string 92 sits three text rows above the bottom, with captions 90 and 91
                // at the soft key corners.
                TextRenderer.drawLocalizedText(TextRenderer.getString(92), (canvas.getWidth() - TextRenderer.measureText(TextRenderer.getString(92))) / 2, canvas.getHeight() - (TextRenderer.cTextHeight + 2) * 3, g, 2);
                TextRenderer.drawLocalizedText(TextRenderer.getString(90), 5, canvas.getHeight() - (TextRenderer.cTextHeight + 4), g, 1);
                TextRenderer.drawLocalizedText(TextRenderer.getString(91), canvas.getWidth() - TextRenderer.measureText(TextRenderer.getString(91)) - 2, canvas.getHeight() - (TextRenderer.cTextHeight + 4), g, 1);
                break;
            case 11:
                paintOptions(g);
                break;
            default:
                break;
        }
    }
}
