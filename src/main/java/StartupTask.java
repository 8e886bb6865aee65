/**
 * Made by every startApp: loads the sound settings and the title tracks, and on the first start
 * shows the language menu once canvas.initAndStartTimer() has made the screens.
 */
class StartupTask extends Thread
{
	Mobile3DevMIDlet midlet;
	/** startApp sets started after its first canvas.initAndStartTimer(), so a resume finds it set */
	boolean firstStart;

	StartupTask(Mobile3DevMIDlet midlet)
	{
		this.midlet = midlet;
		firstStart = !midlet.started;
		// The thread starts only after firstStart is read.
		start();
	}

	public void run()
	{
		SoundManager.init();
		if (firstStart)
		{
			// Polls every 10 ms until startApp has made the screens.
			while (!midlet.started)
			{
				PoolGame.pause(10);
			}
			// The language menu is what makes the main menu (MessageBox.initMenus).
			GameCanvas.currentScreen = 2;
			PoolGame.log("Language menu");
		}
	}
}
