/**
 * Lightweight FPS counter that updates once per second.
 * 
 * This class measures frames per second by tracking elapsed time.
 * Should be called once per frame in the game loop.
 * 
 */
public class FpsCounter {
    public static int fps = 0;           // Current FPS value (public access)
    private int frameCount;               // Frame counter for current second
    private long lastSecond;              // Timestamp of last FPS update
    private String fpsText;               // Formatted FPS text

    /**
     * Initializes the FPS counter.
     */
    public FpsCounter() {
        fps = 0;
        frameCount = 0;
    }

    /**
     * Updates FPS counter. Call once per frame in game loop.
     * Calculates FPS every second and updates the text.
     */
    public void tick() {
        frameCount++;
        // The time is counted in whole seconds, so fps is the number of frames counted in the last
        // second.
        long now = System.currentTimeMillis() / 1000;
        
        // The first tick only sets lastSecond, because lastSecond starts at 0.
        if (now != lastSecond) {
            fps = frameCount;
            frameCount = 0;
            fpsText = "Fps: " + fps;
            lastSecond = now;
        }
    }
}
