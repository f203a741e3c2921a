/*
 * One bone's keyframe track. AnimPlayer.init fills frames, ten floats a frame: position x, y, z,
 * rotation w, x, y, z and scale x, y, z. render writes the blended pose into the pose fields.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Keyframes and current pose of one bone.
 */
public final class PoseTrack {

	/**
     * Ten values per frame, or null when the track could not be read.
     */
	public float[] frames;

	/**
     * Current pose.
     */
	public float posX, posY, posZ;
	public float rotW, rotX, rotY, rotZ;
	public float scaleX, scaleY, scaleZ;

	/**
     * Reads one 16-bit little-endian value.
     *
     * @param stream source stream
     * @return the value: bytes 01 02 give 513
     * @throws IOException if the stream ends or fails
     */
	public static short readShort( DataInputStream stream ) throws IOException {
		int lo = stream.readUnsignedByte();
		return ( short ) ( ( stream.readUnsignedByte() << 8 ) | lo );
	}

	/**
     * Puts the track at its first pose: frame 0, or the rest pose (no offset, rotation w 1, scale
     * 1) when there are no frames.
     */
	public void prepare() {
		float[] f = frames;
		if ( f == null || f.length == 0 ) f = new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 1, 1 };
		posX = f[0];
		posY = f[1];
		posZ = f[2];
		rotW = f[3];
		rotX = f[4];
		rotY = f[5];
		rotZ = f[6];
		scaleX = f[7];
		scaleY = f[8];
		scaleZ = f[9];
	}
}
