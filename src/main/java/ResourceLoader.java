/*
 * Reads the jar resources that the game names by id: resource id 7 is the file "/7", as
 * Scene3D.loadTexture names its textures.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Opens, reads and decodes resources by id.
 */
public final class ResourceLoader {

	/**
     * Opens a resource for reading.
     *
     * @param id resource id
     * @return a stream over the resource
     * @throws IOException if the resource is missing
     */
	public static DataInputStream openStream( int id ) throws IOException {
		InputStream in = ResourceLoader.class.getResourceAsStream( "/" + id );
		if ( in == null ) throw new IOException( "/" + id );
		return new DataInputStream( in );
	}

	/**
     * @param id resource id
     * @return the whole resource, or null if it is missing or unreadable
     */
	public static byte[] loadBytes( int id ) {
		try {
			DataInputStream in = openStream( id );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for ( int n; ( n = in.read( buf ) ) > 0; ) {
				out.write( buf, 0, n );
			}
			in.close();
			return out.toByteArray();
		} catch ( IOException e ) {
			return null;
		}
	}

	/**
     * @param id resource id
     * @return the resource as an image, or null if it is missing
     */
	public static Image loadImage( int id ) {
		try {
			return Image.createImage( "/" + id );
		} catch ( IOException e ) {
			return null;
		}
	}
}
