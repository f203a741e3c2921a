/*
 * The set of images that StageData.decodeImages builds for palette types 2 and 3.
 */
import javax.microedition.lcdui.Image;

/**
 * Holds a set of images.
 */
public final class ResourceSet {

	/**
     * The images, null where an id was -1 or missing.
     */
	final Image[] images;

	public ResourceSet( Image[] images ) {
		this.images = images;
	}
}
