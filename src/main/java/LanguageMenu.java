import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Language selection screen. Reads the list of languages from lan.cfg
 * and the matching prompts from select.txt.
 */

 public final class LanguageMenu implements Scene
 {
    GameCanvas canvas;
    Graphics g;
    String str;
    String filename;
    String selectFile;
    boolean hasChoice;
    public String[] menu;
    public String[] prompts;
    public static TextMenu tm = null;

   LanguageMenu(GameCanvas canvas)
    {
        // Memory is collected before reading the files and building the menu.
        System.gc();
	Runtime.getRuntime().gc();
        DataInputStream b = null;
	this.canvas = canvas;
	filename = "lan.cfg";
	selectFile = "select.txt";
        try
        {
            Class c = getClass();
            b = new DataInputStream(c.getResourceAsStream("/" + filename));
            
	    // First line holds the number of languages. TextRenderer.readLine ends a line at the end
	    // of the file too, so a last line without a newline is still read.
	    str = TextRenderer.readLine(b);
	    // The first line holds the language count; it sizes both arrays, and each later line is
	    // one language code.
	    int i = Integer.parseInt(str);
	    menu = new String[i];
	    prompts = new String[i];
	    // Set to whether there is a choice of more than one language.
	    if(i > 1)
		hasChoice = true;
	    else
		hasChoice = false;
	    
            for(int k = 0; k < i; k++)
            {
		menu[k] = TextRenderer.readLine(b);
	    }
	    b.close();
	    b = null;
            
	    // select.txt starts with a header line that is skipped, then one prompt per language in
	    // the same order as lan.cfg.
	    DataInputStream b2 = new DataInputStream(c.getResourceAsStream("/" + selectFile));
	    str = TextRenderer.readLine(b2);
	    for(int k = 0; k < i; k++)
            {
		prompts[k] = TextRenderer.readLine(b2);
	    }
	    b2.close();
	    b2 = null;
        }
		
        catch(Exception e)
        {
            e.printStackTrace();
            try { b.close(); } catch(Exception e2) {}
        }
        try
        {
	    Runtime.getRuntime().gc();
	    g = canvas.getBufferGraphics();
            tm = new TextMenu(menu, null, prompts[0], "");
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    public void paint2(Graphics g)
    {
        // paint2 draws nothing while tm is null.
        if(tm == null)
            return;
        this.g.setColor(0, 0, 0);
        this.g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        tm.paint(this.g);
    }

    public void start()
    {
    }

    public void update()
    {
        // Like paint2, update does nothing while tm is null.
        if(tm == null)
            return;
        if(GameCanvas.isKeyHeld(GameCanvas.KEY_UP))
        {
            tm.selectPrevious();
            // The prompt under the menu follows the highlighted language, so each index of prompts
            // matches menu.
            tm.setTexts(prompts[tm.getSelectedIndex()], "");
            GameCanvas.clearKeys();
        }
        else if(GameCanvas.isKeyHeld(GameCanvas.KEY_DOWN))
        {
            tm.selectNext();
            tm.setTexts(prompts[tm.getSelectedIndex()], "");
            GameCanvas.clearKeys();
        }
        else if(GameCanvas.isKeyHeld(GameCanvas.KEY_SOFT_LEFT) || GameCanvas.isKeyHeld(GameCanvas.KEY_FIRE))
        {
            try
            {
                // The language file is named from the chosen code: a code "english" gives
                // /Fenglish.txt.
                TextRenderer.loadLanguage("/F" + menu[tm.getSelectedIndex()] + ".txt");
                MessageBox.initMenus();
		// The titles are reloaded after the language changes, since they were read from the first
		// language file.
		AngleMath.titles[0] = TextRenderer.getString(66);
		AngleMath.titles[1] = TextRenderer.getString(69);
		AngleMath.titles[2] = TextRenderer.getString(70);
		AngleMath.titles[3] = TextRenderer.getString(67);
            }
            catch(Exception e){
            	e.printStackTrace();		
            }
            GameCanvas.currentScreen = 1;
            GameCanvas.clearKeys();
            
              // The screen ends on MessageBox at index 0; logoPhase 5 sets where the game screen
              // continues.
              GameCanvas.currentScreen = 0;
	      canvas.gameScreen.logoPhase = 5;
	      // After release tm is null, and update does nothing more.
	      release();
        }
    }

    public void release()
    {
        menu = null;
	tm = null;
	g=null;
    }

    public void finish()
    {
    }
}
