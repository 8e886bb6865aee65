import javax.microedition.lcdui.Image;

/**
 * Angle approximation helpers and shared global game data.
 */
public final class AngleMath 
{




    /**
     * just some constants of vectors calculations
     */
    public static final float tiltLimits[] = { -1400, 1400 };
    public static final float VECTOR_TABLE[] = {2700, 0, -2700};
    
   
    /**
     * Each look spans 150 units from its start offset; the last four entries repeat the first
     * four.
     */
    public static final int table_looks_types[] = {
        150, 150, 150, 150, 150, 150, 150, 150
    };
    public static final int table_looks_start[] = {
        0, 151, 301, 451, 0, 151, 301, 451
    };


    public static final String models[] = {
        "/mbacmtra/pooltable_half.mbac", "/mbacmtra/pooltable_half.mbac",
        "/mbacmtra/pooltable_half.mbac", "/mbacmtra/pooltable_half.mbac"
    };
    public static final String mapModels[] = {
        "/mbacmtra/level_london.mbac", "/mbacmtra/level_madrid.mbac",
        "/mbacmtra/level_berlin.mbac", "/mbacmtra/level_barmaid.mbac"
    };
    
    public static final String textures[] = {
        "/textures/poolroom_level.bmp",
        "/textures/poolroom_level.bmp",
        "/textures/poolroom_level.bmp",
        "/textures/poolroom_level.bmp"
    };

   
     /**
      * These three tables run in parallel: the same index gives a character model, its animation
      * and its texture, five entries each.
      */
     public static final String characters3ds[] = {
        "/mbacmtra/girl_london.mbac",
        "/mbacmtra/girl_madrid.mbac",
        "/mbacmtra/girl_berlin.mbac",
        "/mbacmtra/girl_bartender.mbac",
        "/mbacmtra/girl_berlin.mbac"
    };
    public static final String characters3dsAnims[] = {
        "/mbacmtra/girl_london.mtra",
        "/mbacmtra/girl_madrid.mtra",
        "/mbacmtra/girl_berlin.mtra",
        "/mbacmtra/girl_bartender.mtra",
        "/mbacmtra/girl_berlin.mtra"
    };
    
     public static final String characterTextures[] = {
        "/textures/london_girl.bmp",
        "/textures/madrid_girl.bmp",
        "/textures/berlin_girl.bmp",
        "/textures/bartendar_girl.bmp",
        "/textures/berlin_girl.bmp"
    };

    
     public static byte currentLevel = 0;
    public static byte sequence[] = {
        3,
        7,
        4,
        2,
        5,
        1,
        6,
        15,
        10
    };
    
     /**
     * The previous state
     */
    public static byte prevstate = 0;
    public static byte state = 0; 
    
    public static byte introState = 1;
    public static byte cstate = 0;
    public static byte lastSound = -1;
    
    public static byte demoTicks  = 33;

    public static byte speedType = 32;
    public static Image imgGA = null;
    public static Image imgPL = null;
    public static Image imgML = null;
    public static Image imgMB= null;
    public static byte currentFrame = 1;
    public static byte previousFrame = 0;
    public static int menus=0;
    /**
     * The human's balls, chosen on the options screen: 0 balls 1-7, 1 balls 8-14
     */
    public static byte humanSide = 0;
    /**
     * The toss result: 1 when the human breaks, 0 when the computer does
     */
    public static byte playerBreaks = 0;
    /**
     * The highest table open (0..3), kept by SaveStore.loadByte / saveByte
     */
    public static byte unlockedLevel = 0;
    public static TextMenu menu = null;
    public static ScrollText st = null;
    public static final String titles[] = {
        TextRenderer.getString(66),
        TextRenderer.getString(69),
        TextRenderer.getString(70),
        TextRenderer.getString(67),
    };

    public static final int menuOffset[] = {
        84, 80, 44, 60, 48
    };
   
 /**
     * Extracts the lowest 4 bits
     * @return the extract value
     */

    public static byte getLowNibble()
    {
	// menus packs four 4-bit fields; for 0x1234 this returns 4, and the getters below return 3, 2
	// and 1.
	return (byte)(AngleMath.menus & 0x0f);
    }
    /**
     * Extracts the second 4 bits
     * @return the value(0-15)
     */
    public static byte getSecondNibble()
    {
	return (byte)((AngleMath.menus & 0x00f0) >> 4);
    }

    /**
     * Extracts the third 4 bits
     * @return the value(0-15)
     */
    public static byte getThirdNibble()
    {
	return (byte)((AngleMath.menus & 0x0f00) >> 8);
    }

    /**
     * Extracts the the highest 4 bits of the 16 bit value
     * @return the value(0-15)
     */
    public static byte getHighNibble()
    {
	return (byte)((AngleMath.menus & 0xf000) >> 12);
    }
    /**
     * Sets a state AND saves the previous
     * @param state the state to set
     */

    public static void setState(byte state)
    {
	// The old state is kept so a screen can return to it.
	AngleMath.prevstate = AngleMath.state;
	AngleMath.state = state;
    }

     /**
     * Approximates the angle of the vector (x, y) in radians (0 to 2*PI)
     */
    public static float angle( float x, float y )
{
	float M_PI = 3.1415926535f;
	float M_PI_6 = M_PI / 6;
	float	M_PI_3 = M_PI / 3;
	float	radian_a;
	float	cos_a_dir = 0.866f;
	float	sin_a_dir = 0.5f;

	float cos_a_esq = 0.5f;
	float sin_a_esq = 0.866f;

	float mag = (float)Math.sqrt( x*x + y*y );

	float x_pos = Math.abs( x/mag );
	float y_pos = Math.abs( y/mag );

	// Past cos 30 degrees the angle is taken as the distance from (1, 0); for (1, 0) itself this
	// is 0.
	if( x_pos >= cos_a_dir )
	{
		float xf = Math.abs( 1.0f - x_pos );	
		radian_a = (float) Math.sqrt( xf*xf + y_pos*y_pos );
	}
	else if( x_pos >= cos_a_esq	)
	{
		float xf = cos_a_dir - x_pos;
		float yf = y_pos - sin_a_dir;	
		radian_a = M_PI_6 + (float) Math.sqrt( xf*xf + yf*yf );
		
	}
	else
	{
		float xf = cos_a_esq - x_pos;
		float yf = y_pos - sin_a_esq;	
		radian_a = M_PI_3 + (float) Math.sqrt( xf*xf + yf*yf );
	}

	// Mirrors the first quadrant result into the quadrant given by the signs of x and y, so the
	// result lies in 0 to 2*PI.
	if( x < 0 )
	{
		if( y >= 0 )
		{
			radian_a = M_PI - radian_a;
		}
		else
		{
			radian_a = M_PI + radian_a;
		}
	}
	else if( y < 0 )
	{
		radian_a = ( M_PI * 2 ) - radian_a;
	}

	return radian_a;
}
     /**
     * Approximates the angle of the vector (x, y) in degrees
     */
    
    public static float angleDegrees( float  x, float  y )
    {
	float M_PI = 3.1415926535f;
	return ( AngleMath.angle( x, y ) * 180.0f / M_PI );
    }

    public static float angleDegrees( float  cosEffect )
    {
	float M_PI = 3.1415926535f;
        // The sine is taken as non-negative, so the result is always between 0 and 180 degrees;
        // cosEffect outside -1 to 1 gives NaN.
        float  sinEffect = (float)Math.sqrt( 1.0f - cosEffect*cosEffect );
	return ( angle( cosEffect, sinEffect ) * 180.0f / M_PI );
    }

}
