import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * SoundManager is the interface to sound management. It handles the
 * playing of sounds and the status of their respective players. It also
 * keeps track of globally set preferences such as the volume and the
 * modes of sound playback. These currently are sfx on and sfx off
 * modes. It also keeps the latest flags set and saves them in the 
 * save record 3.
 */

public class SoundManager 
{
    static Player currentPlayer = null;
    static Player titleTrack = null, alternateTrack=null, unusedPlayer=null;
    static boolean musicEnabled = true, sfxEnabled=false; //default
    static int volume = 255;  //default
    static byte currentSound = 3;
    static InputStream currentStream = null;
    static long startTime=0;
    static int settingsFlags = 612;

    /**
     * Loads the saved settings and preloads the title and alternate music.
     */

    public static void init()
    {
	// A stored value of 0 means no settings have been saved yet, so the defaults are written back
	// at once.
	SoundManager.settingsFlags = SaveStore.loadIntRecord3();
	if(settingsFlags == 0)
	{
	    // 1023 packs volume 255 with sfx and music on; setVolume then clamps the volume to 100.
	    SoundManager.settingsFlags = 1023;
	    SaveStore.saveIntRecord3(settingsFlags);
	}

	applySettings();

	titleTrack = createPlayer("/sounds/1.mid");
        alternateTrack = createPlayer("/sounds/3.mid");
    }
	/**
	 * Packs volume (bits 0-7), sfx (bit 8) and music (bit 9)
	 * into an integer and stores it on the RMS.
	 */
    public static void saveSettings()
    {
	// Bits 0-7 hold the volume, bit 8 sfx and bit 9 music; volume 80 with both on gives 80 | 256 |
	// 512 = 848.
	settingsFlags = 0;
	settingsFlags |= volume;
	settingsFlags |= (sfxEnabled ? 256 : 0);
	settingsFlags |= (musicEnabled ? 512 : 0);
	SaveStore.saveIntRecord3(settingsFlags);
    }

    public static void applySettings()
    {
	setVolume(settingsFlags & 255);
	setFlags((settingsFlags & 256) != 0, (settingsFlags & 512) != 0);
	PoolGame.log("Music: " + musicEnabled + ", Sfx: "+sfxEnabled + ", Volume: " + volume);
    }
	
    public static Player createPlayer(String file)
    {
	Player player = null;
	try
	{
            // The player is realized and prefetched here so the title and alternate tracks can
            // start without load delay. Returns null when loading fails.
            InputStream playStream = new String().getClass().getResourceAsStream(file);
	    player = Manager.createPlayer(playStream, "audio/midi");
	    player.realize();
	    player.prefetch();
	}
	catch(Exception e)
	{
	    PoolGame.log("Exception in SoundManager.startSound");
	    e.printStackTrace();
	}
	return player;
	
    }
		
    /**
     * Starts a sound, given the correct ID number for it.
     * @param soundID the ID number for the sound
     */

    public static void playSound(byte soundID)
    {
	// Returns when both sfx and music are off; the checks below hold back the sfx or the music
	// alone.
	if(!sfxEnabled && !musicEnabled)
	{
	    return;
	}
	
	if( !sfxEnabled && 
	    (soundID == 2 ||
	     soundID == 1 ||
	     soundID == 0))
	{
	    return;
	}
	// IDs 9 to 13 are held back when music is off.
	if(!musicEnabled && (soundID == 9 || soundID == 10 || soundID == 11 || soundID == 12 || soundID == 13))
	{
	    return;
	}

	if(soundID != currentSound)
	{
	    try
	    {
		// The previous sound's player is stopped and let go before the new one is made.
		stopSound();
		releasePlayer();
		// Sound files are numbered from 1, so ID 4 loads /sounds/5.mid.
		currentStream = (new String()).getClass().getResourceAsStream("/sounds/" + (soundID+1) + ".mid");
		currentPlayer = Manager.createPlayer(currentStream, "audio/midi");
		currentPlayer.realize();
		startTime = 0;
		switch(soundID)
		{
		case 0:
		    // IDs 0 and 2 close the freshly created player and use the preloaded track.
		    currentPlayer.close();
		    currentPlayer = titleTrack;
		    currentPlayer.setLoopCount(1);
		    break;
		case 1:
		    currentPlayer.setLoopCount(1);
		    break;
		case 2:
		    currentPlayer.close();
		    currentPlayer = alternateTrack;
		    currentPlayer.setLoopCount(1);
		    break;
		case 3:
		case 4:
		case 5:
		case 6:
		    // IDs 3 to 6 loop without end; the others play once.
		    currentPlayer.setLoopCount(-1);
		    break;
		case 7:
		case 8:
		    currentPlayer.setLoopCount(1);
		    break;
		default:
		}
		
	    	// Recording the ID makes a repeat request reuse currentPlayer instead of loading
	    	// again.
	    	currentSound = soundID;
	    }
	    catch(Exception e)
	    {
		PoolGame.log("Exception in SoundManager.startSound");
		e.printStackTrace();
	    }
	}
	else if(currentPlayer == null) // same sound, but must be re-created
	{
	    try
	    {
		if(soundID == 2)
		{
		    currentPlayer = alternateTrack;
		    currentPlayer.setLoopCount(1);
		}
		else if(soundID == 0)
		{
		    currentPlayer = titleTrack;
		    currentPlayer.setLoopCount(1);
		}
		else
		{
		currentStream = (new String()).getClass().getResourceAsStream("/sounds/" + (soundID+1) + ".mid");
		currentPlayer = Manager.createPlayer(currentStream, "audio/midi");
		currentPlayer.realize();
		startTime = 0;
		switch(soundID)
		{
		case 0:
		case 1:
		case 2:
		    currentPlayer.setLoopCount(1);
		    break;
		case 3:
		case 4:
		case 5:
		case 6:
		    currentPlayer.setLoopCount(-1);
		    break;
		case 7:
		case 8:
		    currentPlayer.setLoopCount(1);
		    break;
		default:
		}
	    }
		currentSound = soundID;		
	    }
	    catch(Exception e)
	    {
		PoolGame.log("Exception in SoundManager.startSound");
		e.printStackTrace();
	    }
	}
	// We have a sound we can use
		
	collectGarbage();
	
	try
	{
	    if(currentPlayer != null)
	    {
		// The player is set to the stored volume.
		applyVolume(volume);

		try
		{
		    Thread.sleep(20);
		}
		catch(Exception e)
		{
		}

		currentPlayer.start();
		    try
		    {
			Thread.sleep(20);
		    }
		    catch(Exception e)
		    {
		    
		    }
		}
	    }
	    catch(Exception ex)
	    {
	    
	    }
    }

    public static void collectGarbage()
    {
	System.gc();
	Runtime.getRuntime().gc();
    }
    
    public static void stopSound()
    {

	try
	{
	    if(currentPlayer != null)
		currentPlayer.stop();
	}
	catch(Exception e)
	{
	}
    }

    /**
     * Releases the current player, while the game is hidden and before playSound makes the next
     * sound's; playSound creates it again. The preloaded tracks are only deallocated, so they can
     * be started again.
     */
    public static void releasePlayer()
    {
	try
	{
	    if(currentPlayer == titleTrack || currentPlayer == alternateTrack)
		currentPlayer.deallocate();
	    else
		currentPlayer.close();
	}
	catch(Exception e)
	{
	}
	currentPlayer = null;
    }

    public static boolean isSfxEnabled()
    {
	return sfxEnabled;
    }

    public static boolean isMusicEnabled()
    {
	return musicEnabled;
    }
    
    public static void setFlags(boolean sfx, boolean music)
    {
	sfxEnabled = sfx;
	musicEnabled = music;
    }

    public static int getVolume()
    {
	return volume;
    }
    
    public static void setVolume(int volume)
    {
	SoundManager.volume = volume;

	// The volume is clamped to the range 0 to 100 before it is stored or applied.
	if(SoundManager.volume > 100)
	    SoundManager.volume = 100;
	if(SoundManager.volume < 0)
	    SoundManager.volume = 0;
	    
	applyVolume(SoundManager.volume);
    }

    public static void applyVolume(int vol)
    {
	// Without a current player the volume is only stored and applied later.
	if(currentPlayer == null)
	    return;

	VolumeControl volumeControl = 
	    (VolumeControl)currentPlayer.getControl("VolumeControl");

	if(volumeControl == null)
	    return;
	volumeControl.setLevel(vol);
    }
}
