import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads resources (images, models, textures, actions) from packed archive files.
 * Each packed file holds an item count followed by a size-prefixed block per item.
 */
public class ResourceLoader {
    // Reference to calling class for getResourceAsStream
    Class ref;
    // Path to resource pack file
    String filePath;
    // Type of resource to load (0=Image, 1=Figure, 2=ActionTable, 3=Texture, 4=nothing)
    byte type;
    
    // Input stream for reading resource file
    InputStream is;
    // Data stream for reading from input stream
    DataInputStream dis;
    // Raw byte data of loaded resource
    byte[] byteData;
    
    // Loaded image resource
    Image image;
    // Loaded figure (3D model) resource
    Figure figure;
    // Loaded texture resource
    Texture texture;
    // Loaded action table resource
    ActionTable actionTable;

    /**
     * Load resource with given index from the packed resource file.
     * Skips the items before it by their sizes, then loads the requested item's data.
     * Resource format: [item count] then per item [size][data]
     * @param index the resource index to load
     * @return the loaded resource (type depends on resource type)
     * @throws Exception if resource loading fails
     */
    public Object loadResource(int index) throws Exception {
        try {
            // Open resource pack file
            is = ref.getResourceAsStream(filePath);
            dis = new DataInputStream(is);
            // Initialize items count with 0
            int itemCount = 0;
            // Read total item count
            itemCount = dis.readInt();

			// Read each item size
            for (int i = 0; i < itemCount; i++) {
                // Each item is a 4-byte big-endian size followed by that many bytes.
                int size =  dis.readInt();
            
            	// If this is requested index, load its data
            	if (i ==index) {
					byteData = new byte[size];
					dis.readFully(byteData);
					// An index at or beyond itemCount leaves byteData as it was, which may be from
					// an earlier call or null.
					break;
            	} else {
                
            		// The skipBytes result is not checked, so a short skip puts later sizes out of
            		// line.
            		dis.skipBytes(size);
           		 }
            }
            // Close stream and resource opened
            dis.close();
            dis = null;
            is = null;

			// Convert byte data to appropriate resource type
            if (type == 0) {
                // Create image resource
                image = null;
                // The old object is dropped and garbage is collected before decoding, to free
                // memory for the new resource.
                Runtime.getRuntime().gc();
                System.gc();
                image = Image.createImage(byteData, 0, byteData.length);
                return image;
            } else if (type == 1) {
                // Create figure (3D model) resource
                figure = null;
                Runtime.getRuntime().gc();
                System.gc();
                figure = new Figure(byteData);
                return figure;
            } else if (type == 2) {
                // Create action table resource
                actionTable = null;
                Runtime.getRuntime().gc();
                System.gc();
                actionTable = new ActionTable(byteData);
                return actionTable;
            } else if (type == 3) {
                // Create texture resource
                texture = null;
                Runtime.getRuntime().gc();
                System.gc();
                texture = new Texture(byteData, true);
                return texture;
            } else if (type == 4) {
                // Type 4 yields nothing
                return null;
            }
            return null;
        } catch (Exception e) {
			// Silently ignore loading errors and return null
        }
        return null;
    }
}
