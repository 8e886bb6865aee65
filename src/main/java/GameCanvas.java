import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <P><B>This is the main game loop</B></P>
 * The canvas holds the screens of the game, drives their
 * updates from a timer, draws them double buffered and
 * tracks key states, including the "any key" state of the last press.
 * Initially, the canvas creates three screens:
 * 
 * <UL>
 * 	<LI>A MessageBox
 * 	<LI>The PoolGame
 * 	<LI>A LanguageMenu
 * </UL>
 * <P> The canvas also includes a set of KEY_ static
 * integers to be used as indexes in keyStates.
 * </P>
 */
public class GameCanvas extends Canvas
{
    // Reference to parent midlet

    public Mobile3DevMIDlet midlet;

    public static int idleTicks = 0;
    /**
     * Status text describing how the canvas was last started
     */

    public static String statusMessage = "1";
    /**
     * Status text naming the music a screen last started
     */
    public static String currentSound = "";
    /**
     * The time elapsed since the timer started
     */
    long elapsedTime;
    /**
     * The time the timer started. The elapsed time is the
     * current time minus the start time.
     */
    long startTime;
    /**
     * The timer that updates and draws the screens
     */
    Timer timer;

    /**
     * The width of the screen.
     * Screen size is static so screens and the text widgets can read it without a canvas
     * reference.
     */
    public static int screenWidth;

    /**
     * The height of the screen
     */

    public static int screenHeight;
    /**
     * <P> Used to keep track of key presses.
     * Used to monitor the "any key" state since
     * the last update.
     * </P>
     */
    static boolean anyKeyHeld;
    /**
     * Whether the canvas is paused
     */
    public boolean paused;
    /**
     * Back buffer
     */
    Image backBuffer;
    /**
     * Back graphics used to draw screens
     */

    Graphics backGraphics;
    /**
     * The array of screens switched between by currentScreen
     */
    public static Scene[] screens;

    /**
     * The current screen to be drawn
     */
    public static int currentScreen;

    /**
     * The resource cache from which we can
     * get Images and other resources
     */
    public ResourceLoader resourceCache;
    /**
     * The HUD image
     */
    Image hudImage;

    /**
     * The menu image
     */
    Image menuImage;

    /**
     * A reference to the game screen
     */
    PoolGame gameScreen;

    /**
     * The width of tiles in the level map
     */
    public int tileWidth;

    /**
     * The height of tiles in the level map
     */
    public int tileHeight;

    /**
     * The tile indices of the layout of the current level.
     */
    public byte tileLayout[] =
    {
        4, 3, 0, 0, 0, 0, 0, 2,
        1, 1, 0, 0, 2, 0, 2, 1,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 1, 2, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 1, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 1, 0, 0, 0,
        0, 0, 0, 1, 1, 1, 0, 0
    };

    int frameCounter = 0;
   /**
     * <P> Used to keep track of key presses.
     * Array indexed by KEY_ constants
     * </P>
     */
    public static boolean keyStates[] =
    {
        false, false, false, false,
        false, false, false, false,
        false, false, false, false,
        false, false, false, false,
        false, false, false, false,
        false
    };

    /**
     * Keystates index constants
     */
    public static byte KEY_0 = 0;
    public static byte KEY_1 = 1;
    public static byte KEY_2 = 2;
    public static byte KEY_3 = 3;
    public static byte KEY_4 = 4;
    public static byte KEY_5 = 5;
    public static byte KEY_6 = 6;
    public static byte KEY_7 = 7;
    public static byte KEY_8 = 8;
    public static byte KEY_9 = 9;
    public static byte KEY_STAR = 10;
    public static byte KEY_HASH = 11;
    public static byte KEY_UP = 12;
    public static byte KEY_DOWN = 13;
    public static byte KEY_LEFT = 14;
    public static byte KEY_RIGHT = 15;
    public static byte KEY_FIRE = 16;
    public static byte KEY_SOFT_LEFT = 17;
    public static byte KEY_SOFT_RIGHT = 18;
    public static byte KEY_MENU = 19;
    public static byte KEY_BACK = 20;

    /**
     * <P>Constructs a new GameCanvas.
     * Gets the screen's height and width, sets up the
     * font renderer and creates the back buffer.
     * </P>
     * @param midlet the containing MIDlet
     */
    public GameCanvas(Mobile3DevMIDlet midlet)
    {
        try
        {
            this.midlet = midlet;
            // Full screen mode is set before the size is read, so the back buffer covers the whole
            // display.
            setFullScreenMode(true);

            screenWidth = getWidth();
            screenHeight = getHeight();

            // The text renderer and its fonts must be ready before any screen is built, because
            // the screens create menus with translated strings.
            TextRenderer.setGraphics(null, this);
            TextRenderer.setFontImages(Image.createImage("/Text_8x9_Yellow.png"), Image.createImage("/Text_8x9_White.png"));
            TextRenderer.loadLanguage("/Fenglish.txt");

            // All screens draw into this buffer from the timer thread; paint only copies it to the
            // display.
            backBuffer = Image.createImage(screenWidth, screenHeight);

            backGraphics = backBuffer.getGraphics();
            anyKeyHeld = false;
        }
        catch(Exception e)
        {
        }
    }
    /**
     * <P>Called when Canvas is hidden
     * </P>
     */
    public void hideNotify()
    {
	System.out.println("In hideNotify");
	// Setting the MIDlet pause flag stops the timer loop from updating and drawing while hidden.
	midlet.paused = true;
	
	// The current screen is told to finish so it can stop its own work, such as sound, while
	// hidden.
	if(screens != null && screens[currentScreen] != null)
	{
	screens[currentScreen].finish();
	}
	super.hideNotify();
	System.gc();
	Runtime.getRuntime().gc();
    }
    /**
     * <P>Called when canvas is shown
     * </P>
     */

    public void showNotify()
    {
	System.gc();
	Runtime.getRuntime().gc();
	System.out.println("In showNotify");
	midlet.paused = false;
	// Keys held when the canvas was hidden would otherwise stay set, because their release events
	// are lost.
	clearKeys();
	statusMessage = "Started from pause Sound";
	if(screens != null && screens[currentScreen] != null)
	    screens[currentScreen].start();
	super.showNotify();
    }
    /**
     * <P> Creates the screens and starts a timer that
     * updates and repaints every 2 ms.
     * </P>
     */
   
    public void initAndStartTimer()
    {
        try
        {
            // Screens must exist before the timer starts, because every tick indexes
            // screens[currentScreen].
            start();

            elapsedTime = 0;
            startTime = System.currentTimeMillis();
		// The task runs every 2 ms; a tick that overruns delays the next, since both sleep and
		// drawing run on the timer thread.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask()
	            {
	                public void run()
	                {
	                  	
	                    // While paused the tick does no work but still sleeps.
	                    if(!midlet.paused)
	                    {
	                        try
	                        {
	                            update();
	                            paint2(backGraphics);
				    repaint();
	                            // serviceRepaints waits until paint has copied the buffer, so the
	                            // next tick does not draw into it during the copy.
	                            serviceRepaints();
	                        }
	                        catch(Exception e)
	                        {
	                            e.printStackTrace();
	                        }
	                    }

	                    try
	                    {
	                        Thread.sleep(2);
	                    }
	                    catch(Exception e)
	                    {
	                    }
	                }
	            }, 2, 2);  
	
            		
        }
        catch(Exception e)
        {
            PoolGame.log("caught n exception in Mobile3DevCanvas initNstartThread function");
        }

    }

    /**
     * Gets the back buffer graphics
     * @return the graphics for the back image
     */
    public Graphics getBufferGraphics()
    {
        // If the buffer is not ready, waits about 200 ms with a repaint between, then returns
        // backGraphics even if still null.
        if(backGraphics == null)
        {
            System.out.println("it is null------------------------------->>>>>");

            try
            {
                Thread.sleep(100);
            }
            catch(Exception e)
            {
            }

            refreshDisplay();
            serviceRepaints();

            try
            {
                Thread.sleep(100);
            }
            catch(Exception e)
            {
            }
        }

        return backGraphics;
    }

    public void refreshDisplay()
    {
        repaint();
        serviceRepaints();
        PoolGame.pause(10);
    }
    /**
     * <P> Resets variables, creates the screens
     * and loads the HUD and menu images.
     * </P>
     */
    public void start()
    {
        try
        {

            // The game starts on the MessageBox screen at index 0.
            currentScreen = 0;

            screens = new Scene[3];

            gameScreen = new PoolGame(this);

            // Screen indices are fixed: 0 MessageBox, 1 PoolGame, 2 LanguageMenu; other code
            // switches screens by these numbers.
            screens[1] = gameScreen;
            screens[0] = new MessageBox(this);
            screens[2] = new LanguageMenu(this);

            tileWidth = 6;
            tileHeight = 8;
            // The resource cache is not set in this class; if it is still null the exception is
            // swallowed and both images stay null.
            hudImage = (Image)resourceCache.loadResource(0);
            menuImage = (Image)resourceCache.loadResource(1);

        }
        catch(Exception e)
        {

        }
    }
    /**
     * <P> Draws the back buffer to the screen.
     * </P>
     * @param g Graphics context to paint into. 
     */
    public void paint(Graphics g)
    {
        // Clears to black first so areas the buffer does not cover show no stale pixels.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * <P> Called by the timer.
     * Updates elapsed time and current screen's state
     * </P>

     */
    public void update()
    {
        elapsedTime = System.currentTimeMillis() - startTime;

        // Throws if screens is null; releaseResources cancels the timer before dropping them.
        screens[currentScreen].update();
        if(midlet != null)
	  Display.getDisplay(midlet).flashBacklight(100);
    }

    /**
     * <P> Called by the timer.
     * Draws the current screen to the buffer.
     * </P>
     * @param g Graphics context to paint into.
     */
    public void paint2(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        screens[currentScreen].paint2(g);
    }

    /**
     *<P> Drops the references to the buffer, screens and images.
     * </P> 
     */
    public void releaseResources()
    {
        // The timer is cancelled before the references are dropped, so no tick runs on the null
        // screens.
        timer.cancel();
        backGraphics = null;
        screens = null;
        backBuffer = null;
        hudImage = null;
        menuImage = null;
    }
  /**
     * <P> Clears all the keys and sets anyKeyHeld to false.
     * </P>
     */
    public static void clearKeys()
    {
        // Clearing every flag consumes all pending presses, so one press acts only once.
        for(int i = 0; i < keyStates.length; i++)
        {
            keyStates[i] = false;
        }

        anyKeyHeld = false;
    }

   
    /**
     * <P> Called when a key is pressed.
     * Handles key states, setting them appropriately.
     * Also sets anyKeyHeld to true.
     * </P>
     * @param keyCode the code of the key pressed
     */
    public void keyPressed(int keyCode)
    {
        // anyKeyHeld tracks only the latest event: releasing any key clears it even while others
        // stay down.
        anyKeyHeld = true;

        // Negative codes are the device's navigation and soft keys
        switch(keyCode)
        {
        case KEY_NUM0:
            keyStates[KEY_0] = true;
            break;

        case KEY_NUM1:
            keyStates[KEY_1] = true;
            break;

        case KEY_NUM2:
            keyStates[KEY_2] = true;
            break;

        case KEY_NUM3:
            keyStates[KEY_3] = true;
            break;

        case KEY_NUM4:
            keyStates[KEY_4] = true;
            break;

        case KEY_NUM5:
            keyStates[KEY_5] = true;
            break;

        case KEY_NUM6:
            keyStates[KEY_6] = true;
            break;

        case KEY_NUM7:
            keyStates[KEY_7] = true;
            break;

        case KEY_NUM8:
            keyStates[KEY_8] = true;
            break;

        case KEY_NUM9:
            keyStates[KEY_9] = true;
            break;

        case Canvas.KEY_STAR:
            keyStates[KEY_STAR] = true;
            break;

        case KEY_POUND:
            keyStates[KEY_HASH] = true;
            break;

        case -1:
            keyStates[KEY_UP] = true;
            break;

        case -2:
            keyStates[KEY_DOWN] = true;
            break;

        case -3:
            keyStates[KEY_LEFT] = true;
            break;

        case -4:
            keyStates[KEY_RIGHT] = true;
            break;

        case -5:
            keyStates[KEY_FIRE] = true;
            break;

        case -7:
            keyStates[KEY_SOFT_RIGHT] = true;
            break;

        case -6:
            keyStates[KEY_SOFT_LEFT] = true;
            break;

        case -8:
            keyStates[KEY_BACK] = true;
            break;

        case -11:
            keyStates[KEY_MENU] = true;
            break;

        default:
            break;
        }
    }

    /**
     * <P> Called when a key is released.
     * Handles key states, setting them appropriately.
     * Also sets anyKeyHeld to false.
     * </P>
     * @param keyCode the code of the key pressed
     */
    public void keyReleased(int keyCode)
    {
        anyKeyHeld = false;

        switch(keyCode)
        {
        case KEY_NUM0:
            keyStates[KEY_0] = false;
            break;

        case KEY_NUM1:
            keyStates[KEY_1] = false;
            break;

        case KEY_NUM2:
            keyStates[KEY_2] = false;
            break;

        case KEY_NUM3:
            keyStates[KEY_3] = false;
            break;

        case KEY_NUM4:
            keyStates[KEY_4] = false;
            break;

        case KEY_NUM5:
            keyStates[KEY_5] = false;
            break;

        case KEY_NUM6:
            keyStates[KEY_6] = false;
            break;

        case KEY_NUM7:
            keyStates[KEY_7] = false;
            break;

        case KEY_NUM8:
            keyStates[KEY_8] = false;
            break;

        case KEY_NUM9:
            keyStates[KEY_9] = false;
            break;

        case Canvas.KEY_STAR:
            keyStates[KEY_STAR] = false;
            break;

        case KEY_POUND:
            keyStates[KEY_HASH] = false;
            break;

        case -1:
            keyStates[KEY_UP] = false;
            break;

        case -2:
            keyStates[KEY_DOWN] = false;
            break;

        case -3:
            keyStates[KEY_LEFT] = false;
            break;

        case -4:
            keyStates[KEY_RIGHT] = false;
            break;

        case -5:
            keyStates[KEY_FIRE] = false;
            break;

        case -7:
            keyStates[KEY_SOFT_RIGHT] = false;
            break;

        case -6:
            keyStates[KEY_SOFT_LEFT] = false;
            break;

        case -8:
            keyStates[KEY_BACK] = false;
            break;

        case -11:
            keyStates[KEY_MENU] = false;
            break;

        default:
            break;
        }
    }

    /**
     * <P>Returns the pressed state for a single key
     * Keys are indexed by the KEY_ constants. Nothing
     * is done to prevent out of bounds error.
     * </P>
     * @param key the key to check
     * @return true if the key is pressed down or at least was since the 
     *  the keystates were last cleared.
     */
    public static boolean isKeyHeld(int key)
    {
        // Throws ArrayIndexOutOfBoundsException for a key outside 0 to 20.
        if(keyStates[key])
            return true;
        else
            return false;
    }
    /**
     * Determines whether any keys are pressed
     * @return <code>true</code> yes anykeys are held,
     * <code>false</code>, otherwise</p>
     */
    public static boolean isAnyKeyHeld()
    {
        if(anyKeyHeld)
            return true;
        else
            return false;
    }
}
