/*
 * Creates the canvas when constructed and keeps itself in a static field so quit can reach
 * destroyApp. startApp shows the canvas and starts its timer only on the first call. pauseApp sets
 * the paused flag that the canvas timer checks each tick, and destroyApp releases the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mobile3DevMIDlet extends MIDlet
{
	public GameCanvas canvas;
	public Display display;
	static MIDlet instance = null;
	/**
	 * While paused is true, each canvas timer tick skips updating and drawing.
	 */
	public boolean paused = false,started=false;

	public Mobile3DevMIDlet()
	{
	
	    instance = this;
	    canvas = new GameCanvas(this);  
	}

	public void pauseApp()
	{
		System.out.println("In pauseApp " + started);
		canvas.paused = true;
		paused = true;
		notifyPaused();
	}

	public void destroyApp(boolean unconditional)
	{
		System.out.println("In destroyApp "+started);
	    // Must run before canvas is nulled, because it cancels the canvas timer.
	    canvas.releaseResources();
	    canvas = null;
		display = null;

	notifyDestroyed();
	}

	public static void quit()
	{
		((Mobile3DevMIDlet) instance).destroyApp(true);
	}

	public void startApp()
	{
		new StartupTask(this);
		
		System.out.println("In startApp");
		display = Display.getDisplay(this);
		canvas.paused = false;
		paused = false;

		display.setCurrent(canvas);
		// Without started, a resume after pauseApp would build new screens and start a second
		// timer.
		if(!started)
		 {
		 System.out.println("Initing in startApp");
		 canvas.initAndStartTimer();
		 started=true;
		 GameCanvas.statusMessage="Started";
		 }
		canvas.paused = false;
	}
    
	
	public void startAppBackup(Mobile3DevMIDlet midlet)
	{
		System.out.println("In startApp");
		display = Display.getDisplay(this);
		canvas.paused = false;
		paused = false;

		display.setCurrent(canvas);
		if(!started)
		 {
		 System.out.println("Initing in startApp");
		 canvas.initAndStartTimer();
		 started=true;
		 GameCanvas.statusMessage="Started";
		 }
		canvas.paused = false;
	}
	
}
