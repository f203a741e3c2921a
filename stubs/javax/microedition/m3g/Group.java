/*
 * Stand-in for JSR-184's Group, which no registry serves: only the constructor that Scene3D.init
 * calls. It holds nothing.
 */
package javax.microedition.m3g;

public class Group {

	public Group() {
	}
}
