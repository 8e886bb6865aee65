import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * 3D model renderer using the MascotCapsule micro3d engine.
 * Handles loading of meshes, textures, and skeletal animations.
 * Supports position, rotation, scaling transforms and animation playback.
 */
public class MascotModel {
	// Loaded flag (not set by this class)
	public boolean loaded = false;
	// Whether textures were loaded
	public boolean hasTexture = false;
	// Whether model has animation actions
	public boolean hasMotion = false;
	// Skip advancing to next animation frame on this call
	public boolean skipNextAdvance = false;

	// Current rotation angle around X axis (4096 = full turn)
	private int rotationX;
	// Current rotation angle around Y axis (4096 = full turn)
	private int rotationY;
	// Current rotation angle around Z axis (4096 = full turn)
	private int rotationZ;
	// Current translation in X axis
	private int translateX;
	// Current translation in Y axis
	private int translateY;
	// Current translation in Z axis
	private int translateZ;
	// Current scale in X axis (4096 = 1.0)
	private int scaleX;
	// Current scale in Y axis (4096 = 1.0)
	private int scaleY;
	// Current scale in Z axis (4096 = 1.0)
	private int scaleZ;
	// Current animation frame index
	public int frame;
	// Total number of frames in current animation
	private int frameCount;
	// Animation playback speed in frames per second
	private int frameRate;
	// Start frame of animation range
	public int startFrame;
	// End frame of animation range
	public int endFrame;
	// Index of current animation action
	private int motionIndex;
	// Animation time advanced by tick, in milliseconds
	private long tickTime;
	// Total number of available animation actions
	private int actionCount;
	
	// General-purpose transformation matrix
	AffineTrans transform = null;  
	// Rotation transformation matrix
	AffineTrans rotationMatrix = null;  
	// Translation transformation matrix
	AffineTrans translationMatrix = null;  
	// Scale transformation matrix
	AffineTrans scaleMatrix = null;  

	// Affine transformation matrix
	private int matrix[][] = new int[3][4];  

	// MascotCapsule model object
	Figure model = null;
	// MascotCapsule model layout for transforms
	FigureLayout modelLayout = null;
	// MascotCapsule animation action table
	ActionTable action = null;
	// Single texture for the model
	Texture texture = null;
	// Multiple textures for the model
	Texture[] textures;

	/**
	 * Constructs a new MascotModel with a single texture.
	 * Loads model geometry, texture, and optional animation actions.
	 * @param meshPath path to MascotCapsule model file
	 * @param texturePath path to texture image data (can be null)
	 * @param actionPath path to MascotCapsule action table file (can be null)
	 * @param textureCount number of texture indices (unused)
	 */
	public MascotModel(String meshPath, String texturePath, String actionPath, int textureCount) throws FeatureUnavailableException {
		
		System.out.println("model loaded >>>>>>>>>>>>>>>>>>>");
		try {
			modelLayout = new FigureLayout();
			model = new Figure(meshPath);

			// A null texture path means the model is drawn without a texture.
			if (texturePath == null) {
				hasTexture = false;
				texture = null;
			} else {
				texture = new Texture(texturePath, true);
				hasTexture = true;
			}

			if (actionPath == null) {
				hasMotion = false;
				action = null;
			} else {
				action = new ActionTable(actionPath);
				hasMotion = true;
			}
			// initState runs only if all loads succeed. On an exception the caller gets
			// FeatureUnavailableException instead of a model without matrices.
			initState();
		}  catch (Exception e) {
			PoolGame.log("Error Loading Model:");
			e.printStackTrace();
			throw new FeatureUnavailableException(e.toString());
		}
		
	}
	
	/**
	 * Constructs a new MascotModel with multiple textures.
	 * Loads model geometry, texture array, and optional animation actions.
	 * @param meshPath path to MascotCapsule model file
	 * @param texturePaths array of paths to texture data (can be null)
	 * @param actionPath path to MascotCapsule action table file (can be null)
	 * @param textureCount number of texture indices (unused)
	 */
	public MascotModel(String meshPath, String[] texturePaths, String actionPath, int textureCount) throws FeatureUnavailableException {
		
		System.out.println("model loaded >>>>>>>>>>>>>>>>>>>");
		try {
			modelLayout = new FigureLayout();
			model = new Figure(meshPath);

			if (texturePaths == null) {
				hasTexture = false;
				texture = null;
				textures = null;
			} else {
				textures = new Texture[texturePaths.length];
				for (int i = 0; i < texturePaths.length; i++) {
					textures[i] = new Texture(texturePaths[i], true);
				}
				hasTexture = true;
			}

			if (actionPath == null) {
				hasMotion = false;
				action = null;
			} else {
				action = new ActionTable(actionPath);
				hasMotion = true;
			}
			initState();
		}  catch (Exception e) {
			PoolGame.log("Error Loading Model:");
			e.printStackTrace();
			throw new FeatureUnavailableException(e.toString());
		}
		
	}

	/**
	 * Initializes the model's internal state.
	 * Creates all transformation matrices and sets defaults.
	 * Applies textures and configures animation at frame 0.
	 */
	public void initState()  {
		transform = new AffineTrans();
		rotationMatrix = new AffineTrans();
		translationMatrix = new AffineTrans();
		scaleMatrix = new AffineTrans();

		transform.setIdentity();
		rotationMatrix.setIdentity();
		translationMatrix.setIdentity();
		scaleMatrix.setIdentity();

		rotationX = 0;
		rotationY = 0;
		rotationZ = 0;

		translateX = 0;
		translateY = 0;
		translateZ = 0;

		scaleX = 4096;
		scaleY = 4096;
		scaleZ = 4096;

		if (hasTexture) {
			// The texture array takes priority over the single texture.
			if (this.textures != null) {
				model.setTexture(this.textures);
			} else {
				model.setTexture(this.texture);
			}
			
		}
		
		if (hasMotion) {
			frame = 0 ;
			// The action frame counts are in 65536ths, so a raw 655360 is 10 frames.
			frameCount = action.getNumFrames(0) / 65536;
			frameRate = 15;
			startFrame = 0;
			endFrame = frameCount;
			motionIndex = 0;
			actionCount = action.getNumActions();			
		} else {
			frame = 0 ;
			frameCount  = 0;
			frameRate = 0;
			startFrame = 0;
			endFrame = 0;
			motionIndex = 0;
			actionCount = 0;			
		}
	}

	/**
	 * Sets the model center position for perspective projection.
	 * @param x X coordinate of center
	 * @param y Y coordinate of center
	 */
	public void setCenter(int x, int y) {
		modelLayout.setCenter(x, y);
	}

	/**
	 * Sets the model scale transformation.
	 * @param x scale factor for X axis (4096 = 1.0 )
	 * @param y scale factor for Y axis (4096 = 1.0)
	 * @param z scale factor for Z axis (4096 = 1.0)
	 */
	public void setScale(int x, int y, int z) {
		scaleX = x;
		scaleY = y;
		scaleZ = z;
	}

	/**
	 * Sets perspective projection by view size.
	 * @param zNear near clipping distance
	 * @param zFar far clipping distance
	 * @param width view width (multiplied by 4096)
	 * @param height view height (multiplied by 4096)
	 * @throws MascotValueNotSupportedException declared only; errors are printed
	 */
	public void setPerspective(int zNear, int zFar, int width, int height) throws MascotValueNotSupportedException {
		try {
			// The width and height are scaled by 4096, so whole numbers should be passed.
			modelLayout.setPerspective(zNear, zFar, width * 4096, height * 4096);
		} catch (Exception e) {
			System.out.println("Bad command ");
			e.printStackTrace();
		}
	}

	/**
	 * Sets perspective projection using an angle in degrees.
	 * Converts degrees to internal angle units (1 degree = 4096/360).
	 * @param zNear near clipping distance (128 to 32000)
	 * @param zFar far clipping distance (128 to 32000)
	 * @param angle angle parameter in degrees (converted internally)
	 * @throws MascotValueNotSupportedException if values outside supported range
	 */
	public void setPerspectiveDegrees(int zNear, int zFar, int angle) throws MascotValueNotSupportedException {
		// Both clip distances must lie in 128..32000 or an exception carrying the bad value is
		// thrown.
		if (zNear < 128 || zNear > 32000) {
			throw new MascotValueNotSupportedException(zNear);
		} else if (zFar < 128 || zFar > 32000) {
			throw new MascotValueNotSupportedException(zFar);
		} else {
			try {
				// Example: 90 degrees gives 90*4096/360 = 1024.
				modelLayout.setPerspective(zNear, zFar, angle % 360 * 4096 / 360);
			} catch (Exception e) {
				throw new MascotValueNotSupportedException(angle);
			}
		}
	}

	/**
	 * Sets the model rotation around X axis.
	 * @param x rotation angle in degrees (0-360)
	 */
	public void setRotationX(float x) {
		// Converts degrees to 4096 units per turn. For example, 90 gives 1024; negative input
		// stays negative.
		rotationX = (int)((x % 360)*4096/360);
	}
	
	/**
	 * Sets the model rotation around Y axis.
	 * @param y rotation angle in degrees (0-360)
	 */
	public void setRotationY(float y) {
		rotationY = (int)((y % 360)*4096/360);
	}

	/**
	 * Gets the current model rotation around X axis.
	 * @return rotation angle in degrees
	 */
	public int getRotationX() {
		// Integer division truncates. For example, 1023 units gives 89 degrees.
		return ((rotationX*360/4096) % 360);
	}

	/**
	 * Sets the model translation in X axis.
	 * @param x translation value
	 */
	public void setTranslateX(double x) {
		translateX	= (int)x ;
	}

	/**
	 * Sets the model translation in Y axis.
	 * @param y translation value
	 */
	public void setTranslateY(double y) {
		translateY	= (int)y ;
	}

	/**
	 * Sets the model translation in Z axis.
	 * @param z translation value
	 */
	public void setTranslateZ(double z) {
		translateZ	= (int)z ;
	}

	/**
	 * Animates the model for the current frame.
	 * Applies parent transform, scale, rotation, translation, and animation.
	 * Calculates animation frame from current time.
	 * @param parent parent transformation matrix
	 * @param curTime current time for animation calculation
	 */
	public void animate(AffineTrans parent, long curTime) {
		 try {
			transform.setIdentity();
			translationMatrix.setIdentity();

			scaleMatrix.setIdentity();
			// Each call makes a new scale matrix, which replaces the one made in initState.
			scaleMatrix= new TransformFactory().createScale(scaleX, scaleY, scaleZ);
			// The order is scale, then rotate about X, Y and Z, then translate, then the parent
			// transform.
			transform.mul(scaleMatrix, transform);
			
			rotationMatrix.setIdentity();
			rotationMatrix.setRotation(new Vector3D(4096,0,0), rotationX);
			transform.mul(rotationMatrix, transform);
			
			rotationMatrix.setIdentity();
			rotationMatrix.setRotation(new Vector3D(0,4096,0), rotationY);
			transform.mul(rotationMatrix, transform);
	
			rotationMatrix.setIdentity();
			rotationMatrix.setRotation(new Vector3D(0,0,4096), rotationZ);
			transform.mul(rotationMatrix, transform);

			// The 3x4 fixed-point matrix has a 4096 identity diagonal, so the translation column
			// uses whole-unit offsets.
			matrix[0][0]	= 4096;
			matrix[0][1]	= 0;
			matrix[0][2]	= 0;
			matrix[0][3]	= translateX;

			matrix[1][0]	= 0;
			matrix[1][1]	= 4096;
			matrix[1][2]	= 0;
			matrix[1][3]	= translateY;

			matrix[2][0]	= 0;
			matrix[2][1]	= 0;
			matrix[2][2]	= 4096;	
			matrix[2][3]	= translateZ;

			translationMatrix.set(matrix);
			transform.mul(translationMatrix, transform);
			transform.mul(parent, transform);

			modelLayout.setAffineTrans(transform);
	
			if (hasMotion) {
    	        if (!skipNextAdvance) {
            	    // The frame comes from wall time. Example: frameRate 15 gives 1000/15 = 66 ms
            	    // per frame. The range must be non-empty and frameRate non-zero, or this
            	    // throws and the catch only prints it.
            	    frame = startFrame + (int)((curTime / (1000 / frameRate)) % (endFrame - startFrame));
				}
    	            	    	            
					// skipNextAdvance lasts for one call and is then cleared.
					skipNextAdvance = false;
        	    	if (frame >= endFrame) {
						frame = startFrame;
        	    	} else if (frame < startFrame) {
						frame = startFrame;				
					}	
					// setPosture takes frames in 65536ths, the same units as getNumFrames.
					model.setPosture(action, motionIndex, frame * 65536);
			}
		 } catch (Exception e) {
		 	System.out.println("We are caught here " + e.toString());
		 }
	}
	
	/**
	 * Applies a specific animation pose at the given frame.
	 * @param parent parent transformation matrix
	 * @param curFrame animation frame to apply
	 */
	public void applyPose(AffineTrans parent, int curFrame) {
		transform.setIdentity();
		translationMatrix.setIdentity();

		scaleMatrix.setIdentity();
		scaleMatrix= new TransformFactory().createScale(scaleX, scaleY, scaleZ);
		transform.mul(scaleMatrix, transform);
		
		rotationMatrix.setIdentity();
		rotationMatrix.setRotation(new Vector3D(4096,0,0), rotationX);
		transform.mul(rotationMatrix, transform);
		
		rotationMatrix.setIdentity();
		rotationMatrix.setRotation(new Vector3D(0,4096,0), rotationY);
		transform.mul(rotationMatrix, transform);

		rotationMatrix.setIdentity();
		rotationMatrix.setRotation(new Vector3D(0,0,4096), rotationZ);
		transform.mul(rotationMatrix, transform);

		matrix[0][0]	= 4096;
		matrix[0][1]	= 0;
		matrix[0][2]	= 0;
		matrix[0][3]	= translateX ;

		matrix[1][0]	= 0;
		matrix[1][1]	= 4096;
		matrix[1][2]	= 0;
		matrix[1][3]	= translateY;

		matrix[2][0]	= 0;
		matrix[2][1]	= 0;
		matrix[2][2]	= 4096;	
		matrix[2][3]	= translateZ;

		translationMatrix.set(matrix);
		transform.mul(translationMatrix, transform);
		transform.mul(parent, transform);

		modelLayout.setAffineTrans(transform);
		
		if (hasMotion) {
			frame = curFrame;
        	skipNextAdvance = false;
       		// Unlike animate, an out-of-range high frame is held at endFrame, not wrapped to the
       		// start.
       		if (frame >= endFrame) {
				frame = endFrame;
        	} else if (frame < startFrame) {
				frame = startFrame;				
			}	
			model.setPosture(action, motionIndex, frame * 65536);
		}
	}


	/**
	 * Advances the animation by the given milliseconds, moving the frame through the range at the
	 * frame rate the way animate does from wall time.
	 * @param millis time to advance
	 */
	public void tick(int millis) {
		tickTime += millis;
		if (hasMotion && frameRate > 0 && endFrame > startFrame) {
			frame = startFrame + (int)((tickTime / (1000 / frameRate)) % (endFrame - startFrame));
		}
	}

	/**
	 * Renders the model to the screen.
	 * @param g3D MascotCapsule graphics object
	 * @param w width of view
	 * @param h height of view
	 * @param effect rendering effects to apply
	 */
	public void render(Graphics3D g3D, int w, int h, Effect3D effect) {
		g3D.renderFigure(model, w, h, modelLayout, effect);
	}
		
	/**
	 * Sets the current animation action.
	 * @param index action index to use
	 */
	public void setMotion(int index) {
		this.motionIndex = index;
		// setMotion needs an action table, since action is null when the model has no motion.
		frameCount = action.getNumFrames(this.motionIndex) / 65536;
		endFrame = frameCount;
	}
	
	/**
	 * Gets the total number of frames in the current animation.
	 * @return frame count
	 */
	public int getFrameCount() {
		return frameCount;
	}
	
	/**
	 * Sets the animation frame range to play.
	 * @param range array with [startFrame, endFrame]
	 */
	public void setFrameRange(int[] range) {
		// range[0] is the start frame and range[1] is the end frame (exclusive when animating).
		startFrame = range[0];
		endFrame = range[1];
	}

	/**
	 * Sets the animation playback speed.
	 * @param framesPerSecond frames per second
	 */
	public void setFrameRate(int framesPerSecond) {
		frameRate = framesPerSecond;
	}

	/**
	 * Cleans up and frees model resources.
	 * Releases the transform, textures, animation, layout, and geometry.
	 */
	public void dispose() {
		
		System.out.println(" <<<<<<<<<<<<<<<<<<<<<<<<<<    model destroy");
		if (transform != null) {
			transform = null;
		}

		if (texture != null) {
			texture.dispose();
			texture = null;
		}
		if (textures != null) {
			for (int i = 0; i < textures.length; i++) {
				textures[i].dispose();
			}
			textures = null;
		}

		if (action != null) {
			action.dispose();
			action = null;
		}

		if (modelLayout != null) {
			modelLayout = null;
		}

		if (model != null) {
			model.dispose();
			model = null;
		}
	}
}
