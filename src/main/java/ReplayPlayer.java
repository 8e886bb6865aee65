/**
 * Replays recorded shots. Each frame holds every ball's position and height
 * plus the cue state; replay restores that state and re-runs the shot.
 */
class ReplayPlayer
{
	/** Reference to parent game */
	PoolGame game = null;

	/** Current frame index in the replay */
	int frameIndex = -1;

	/** Camera animation parameters (unused) */
	float start_ang = 90.0f;
	float start_trans = 0.0f;
	float end_ang = -40.0f;
	float start_scale = 0.0f;
	float end_scale = 0.0f;
	float viewY = 200;

	/** Bitmask of balls that fell into pockets during replay */
	int fallenBallsMask = 0x00;
	/** Bitmask of the first ball hit during replay */
	int ballsToHitMask = 0x00;
	/** Bitmask of currently active balls during replay */
	int currentlyOnTableBalls = 0x00;

	/** Reset when a frame is loaded */
	boolean setupComplete = false;

	/** Cue still has to strike the cue ball */
	boolean isCueStriking = false;
	/** Simulation finished flag */
	boolean isShotOver = false;

	/** The power passed with the cue impulse */
	byte impulsePower;
	/** The spin passed with the cue impulse */
	byte impulseSpin;

	/** Current replay frame data */
	ReplayFrame rf = null;

	/**
	 * Constructor
	 */
	public ReplayPlayer( PoolGame game)
	{
		this.game =  game;
	}

	/**
	 * Start replay from specified shot index
	 */
	public void start(int shot )
	{
		PoolGame.log("Starting Replay");

		frameIndex = shot;

		// Load first frame
		loadFrame(frameIndex);

		// Switch to replay state
		AngleMath.setState((byte) 6);

		PoolGame.log("Started Replay");
	}

	/**
	 * Finish and return to normal game
	 */
	public void finish()
	{
		// Restore previous state
		AngleMath.setState(AngleMath.prevstate);

		// Restore game snapshot
		game.restoreSnapshot();
	}

	/**
	 * Load a specific frame and restore all ball positions
	 */
	public void loadFrame( int num)
	{
		frameIndex = num;
		// Throws if num is outside the shot log. A frame must hold 16 balls.
		rf = (ReplayFrame)game.shotLog.elementAt(num);

		// Restore all ball positions and heights
		for (int i=0; i < 16; i++) {
			game.balls[i].setPosition(rf.ballX[i][0], rf.ballX[i][1], rf.ballX[i][2]);
			game.balls[i].setHeight(rf.ballHeight[i]);
		}

		// Restore camera angles
		PoolGame.viewAngleX = rf.viewAngleX;
		PoolGame.viewAngleY = rf.viewAngleY;

		// Restore cue state
		game.cueAngle = rf.cueAngle;
		game.cueDistance = rf.cueDistance;
		game.cueHeight = rf.cueHeight;

		// Fixed replay camera
		PoolGame.viewAngleX = 60;
		PoolGame.viewAngleY = 90;
		game.cueAngle= 0;
		game.cueDistance= 0;
		game.cueHeight= 5400;
		game.cameraMoveX = 0;
		game.cameraMoveY = 0;
		game.cameraMoveZ = 0;

		game.cue.setPower(rf.cuePower);
		game.cue.setVisible(true);
		game.cue.initAngle(rf.initAngleX, rf.initAngleY);

		// isCueStriking makes the next step apply the recorded cue shot before any physics runs.
		setupComplete = false;
		isCueStriking = true;
		game.cue.updateDrag();
		isShotOver = false;
	}

	/**
	 * Hook called before each simulation step
	 */
	void beforeStep()
	{	}

	/**
	 * Advance replay simulation one frame
	 */
	public void step()
	{
		if (rf == null) return;

		// Check if current frame finished and load next frame
		if (PoolGame.shotStatus == 0 && isShotOver) {
			frameIndex++;
			if (frameIndex < game.shotLog.size()) {
				loadFrame(frameIndex);
			} else {
				finish();
			}
		}
		// Execute replay logic
		else if (frameIndex < game.shotLog.size())
		{
			if (isCueStriking) {
				// First frame: apply cue impulse to cue ball
				if(game.cue.consumeEnergy()) {
					game.cue.pushBall(game.balls[0]);
				} else {
					float[] impulse = new float[2];
					game.cue.fillVelocity(impulse);
					game.balls[0].applyImpulse(impulse, impulsePower, impulseSpin);
					game.balls[0].addVelocity(impulse[0], 0f, impulse[1]);
					game.balls[0].updateSleep();
					fallenBallsMask = 0;
					ballsToHitMask = 0;
					game.cue.setPower(0f);
					isCueStriking = false;
				}
			} else {
				try
				{
					beforeStep();
					game.cue.setVisible(false);

					// Update all balls
					for (int i = 0; i < game.balls.length; i++) {
						if (game.balls[i].isActive()) {
							game.balls[i].updatePhysics();

							if (game.balls[i].isInPit()) {
								// Ball fell in pocket
								if (i != 0) {
									// Object ball: deactivate and track
									game.balls[i].deactivate();
									// -1 - (1 << i) equals ~(1 << i), so this clears ball i's bit;
									// for i = 3 that is ...11110111.
									currentlyOnTableBalls &= (-1 - (1 << i));
									fallenBallsMask |= (1 << i);
								} else {
									// Cue ball: reset to starting position
									game.balls[0].deactivate();
									// A pocketed cue ball is taken off the table and moved to the
									// fixed spot (0, -80, -5).
									game.balls[0].setPosition(0,-80,-5);
								}
							} else {
								// Check for ball-to-ball collisions
								if ((PoolGame.shotStatus & game.balls[i].bit) != 0) {
									for (int t = 0; t < game.balls.length; t++) {
										// Only the first contact is recorded. After that,
										// ballsToHitMask is non-zero and no later hit changes it.
										if (t != i && game.balls[t].isActive()
											&& game.balls[i].checkCollision(game.balls[t])
											&& ballsToHitMask == 0) {
											// First ball hit: record it
											ballsToHitMask = 1 << t;
										}
									}
								}

								// Check for edge collisions
								if ((PoolGame.shotStatus & game.balls[i].bit) != 0) {
									game.balls[i].clampBounds();
								}
							}
						}
					}

					// Update sleep state for all balls
					for (int i = 0; i < game.balls.length; i++) {
						if (game.balls[i].isActive()) {
							game.balls[i].updateSleep();
						}
					}

					// Check if physics step is complete
					if (PoolGame.shotStatus == 0) {
						isShotOver = true;
						game.cue.moveBall(game.balls[0]);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			game.cameraMoveX = 0;
			game.cameraMoveY = 0;
			game.cameraMoveZ = 0;
			game.updateCamera();

		} else {
			finish();
		}
	}
}
