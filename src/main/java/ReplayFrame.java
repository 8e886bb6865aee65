/**
 * One recorded shot: the table, the camera and the cue as they were when the shot was struck,
 * the values ReplayPlayer restores before striking it again.
 */
class ReplayFrame
{
	/** Every ball's position (x, y, z) */
	float[][] ballX = new float[16][3];
	/** Every ball's sprite height */
	int[] ballHeight = new int[16];

	/** Camera and cue values */
	float viewAngleX;
	float viewAngleY;
	float cueAngle;
	int cueDistance;
	int cueHeight;

	/** The power of the shot and the cue's heading and tilt */
	float cuePower;
	float initAngleX;
	float initAngleY;

	/** The balls on the table (bit i for ball i), so a replay starts from the same table */
	int activeBallMask;

	/**
	 * Records the game as it is now.
	 */
	ReplayFrame(PoolGame game)
	{
		// Exactly 16 balls are read, so newMatch must have made them before a shot is recorded.
		for (int i = 0; i < 16; i++) {
			ballX[i][0] = game.balls[i].getX();
			ballX[i][1] = game.balls[i].getY();
			ballX[i][2] = game.balls[i].getZ();
			ballHeight[i] = game.balls[i].vertexData[1];
		}
		viewAngleX = PoolGame.viewAngleX;
		viewAngleY = PoolGame.viewAngleY;
		cueAngle = game.cueAngle;
		cueDistance = game.cueDistance;
		cueHeight = game.cueHeight;
		cuePower = game.cue.getPower();
		// Heading, then tilt, in the order cue.initAngle takes them.
		initAngleX = game.cue.getHeading();
		initAngleY = game.cue.getAngle();
		activeBallMask = game.activeBallMask;
	}
}
