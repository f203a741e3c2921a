/*
 * Builds images from resources by id, for StageData.decodeImages.
 */
import javax.microedition.lcdui.Image;

/**
 * Decodes images from resource bytes and loads sets of them.
 */
public final class ImageLoader {

	/**
     * @param id resource id
     * @return the image decoded from the resource's bytes, or null if it is missing
     */
	public static Image decode( int id ) {
		byte[] bytes = ResourceLoader.loadBytes( id );
		if ( bytes == null ) return null;
		return Image.createImage( bytes, 0, bytes.length );
	}

	/**
     * @param ids resource ids, -1 for an empty slot
     * @param decode {@code true} to decode each image from its bytes, {@code false} to load it
     *            with {@link ResourceLoader#loadImage}
     * @return one image per id, null for -1 or a missing resource
     */
	public static Image[] loadPalette( int[] ids, boolean decode ) {
		Image[] images = new Image[ids.length];
		for ( int i = 0; i < ids.length; i++ ) {
			if ( ids[i] != -1 ) images[i] = decode ? decode( ids[i] ) : ResourceLoader.loadImage( ids[i] );
		}
		return images;
	}
}
