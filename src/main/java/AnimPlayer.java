/*
 * Plays keyframe clips on six joints. init reads a track of ten floats per frame for each bone and
 * then calls setState(0). update turns elapsed milliseconds into a frame pair and blend at 15
 * frames per second, promotes the queued clip when the current one ends, and queues the next clip
 * by state. render interpolates each bone's pose from those values. All state is static, so init
 * must run before update or render; layoutWords only fills segments.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Keyframe animation player for a figure made of six joints. Each joint is driven by a
 * {@link PoseTrack} holding position, rotation (quaternion) and scale per frame.
 */
public final class AnimPlayer {

	// =====================================================
	// skeleton data
	// =====================================================

	/**
     * Pairs of joint resource id and keyframe resource id, one pair per bone.
     */
	private static final int[] animIds = {
			0x00020001,
			0x00020007,
			0x00020002,
			0x00020007,
			0x00020005,
			0x00020008,
			0x00020006,
			0x00020008,
			0x00020003,
			0x00020009,
			0x00020004,
			0x0002000a };

	/**
     * Anchor passed to {@link Joint#setAnchorA}.
     */
	private static int[][] anchorA = { {
			0x80,
			0x0
	} };

	/**
     * Anchor passed to {@link Joint#setAnchorB}.
     */
	private static int[][] anchorB = { {
			0x80,
			0x100
	} };

	// =====================================================
	// runtime state
	// =====================================================

	/**
     * Joints of the animated figure.
     */
	public static Joint[] bones;

	/**
     * Keyframe tracks, one per bone.
     */
	private static PoseTrack[] boneAnims;

	/**
     * Number of clips finished since the state was entered.
     */
	private static int stepCount;

	/**
     * Seconds elapsed in the current clip.
     */
	private static float phaseTime = 0.0f;

	/**
     * Start and end frames of the clips.
     */
	private static final int[] stateTable = {
			0x0,
			0x38,
			0x38,
			0x82,
			0x82,
			0x91,
			0x96,
			0xac,
			0xac,
			0xbc,
			0xbc,
			0xe1,
			0xe6,
			0x153,
			0x159,
			0x194,
			0x19a,
			0x1b7 };

	// =====================================================
	// keyframe animation system
	// =====================================================

	/**
     * Current animation state.
     */
	public static int state;

	/**
     * State requested by {@link #setState}.
     */
	private static int nextState;

	/**
     * First frame of the playing clip.
     */
	private static int fromIdx;

	/**
     * Last frame of the playing clip.
     */
	private static int toIdx;

	/**
     * First frame of the queued clip.
     */
	private static int nextFrom;

	/**
     * Last frame of the queued clip.
     */
	private static int nextTo;

	/**
	 * Set by update and read by render: the two frames to blend and the weight of frameB, from 0
	 * up to but not including 1. Before any update all of them are zero, so render shows frame 0.
	 */
	private static int frameA, frameB;
	private static float blend;

	// =====================================================
	// text layout
	// =====================================================

	/**
     * Word boundary offsets filled by {@link #layoutWords}.
     */
	private static int[] segments = new int[0x28];

	// =====================================================
	// lifecycle
	// =====================================================

	/**
     * Creates the joints and loads their keyframe tracks.
     */
	public static void init() {
		bones = new Joint[6];
		boneAnims = new PoseTrack[6];
		for ( int i = 0; i < 6; i++ ) {
			// Bone i uses animIds[2i] for its joint and animIds[2i + 1] for its track; for
			// example, bone 2 uses entries 4 and 5.
			bones[i] = new Joint( animIds[i << 1] );
			bones[i].setAnchorB( anchorB[0][0], anchorB[0][1] );
			bones[i].setAnchorA( anchorA[0][0], anchorA[0][1] );
			bones[i].setLayer( 1 );

			boneAnims[i] = new PoseTrack();
			PoseTrack track = boneAnims[i];
			int resId = animIds[( i << 1 ) + 1];
			// Any Throwable while opening or reading the stream is swallowed, which leaves frames
			// null or only partly filled; prepare still runs afterwards.
			track.frames = null;
			try {
				DataInputStream stream = ResourceLoader.openStream( resId );
				short count = PoseTrack.readShort( stream );
				track.frames = new float[count * 10];
				// Each frame: position (3), rotation quaternion (4), scale (3)
				for ( int f = 0; f < count; f++ ) {
					for ( int k = 0; k < 3; k++ ) {
						track.frames[f * 10 + k] = PoseTrack.readShort( stream ) / 10.0f;
					}
					for ( int k = 3; k < 7; k++ ) {
						// Rotation and scale are divided by 32000, so a raw 32000 becomes 1.0 and
						// 16000 becomes 0.5.
						track.frames[f * 10 + k] = PoseTrack.readShort( stream ) / 32000.0f;
					}
					for ( int k = 7; k < 10; k++ ) {
						track.frames[f * 10 + k] = PoseTrack.readShort( stream ) / 32000.0f;
					}
				}
				stream.close();
			} catch ( Throwable e ) {
			}
			track.prepare();
		}
		setState( 0 );
	}

	/**
     * Releases the joints and tracks.
     */
	public static void dispose() {
		bones = null;
		boneAnims = null;
	}

	// =====================================================
	// rendering
	// =====================================================

	public static void render( Graphics g ) {
		Scene3D.lookAt( 30.0f, -89.0f, -451.0f, -81.0f, -66.0f, 137.0f, 0.0f, -1.0f );

		for ( int i = 0; i < 6; i++ ) {
			if ( i == 4 ) Scene3D.flush();

			bones[i].apply();

			// Interpolate the pose between frameA and frameB
			PoseTrack track = boneAnims[i];
			float[] keys = track.frames;
			float t = blend;
			float inv = 1.0f - t;
			int from = frameA * 10;
			int to = frameB * 10;
			track.posX = inv * keys[from] + t * keys[to];
			track.posY = inv * keys[from + 1] + t * keys[to + 1];
			track.posZ = inv * keys[from + 2] + t * keys[to + 2];
			float w0 = keys[from + 3];
			float x0 = keys[from + 4];
			float y0 = keys[from + 5];
			float z0 = keys[from + 6];
			float w1 = keys[to + 3];
			float x1 = keys[to + 4];
			float y1 = keys[to + 5];
			float z1 = keys[to + 6];
			// Take the shorter arc between the two rotations
			if ( x0 * x1 + y0 * y1 + z0 * z1 + w0 * w1 < 0.0f ) {
				t = -t;
			}
			track.rotW = inv * w0 + t * w1;
			track.rotX = inv * x0 + t * x1;
			track.rotY = inv * y0 + t * y1;
			track.rotZ = inv * z0 + t * z1;
			float qw = track.rotW;
			float qx = track.rotX;
			float qy = track.rotY;
			float qz = track.rotZ;
			// Components under 0.0001 in magnitude are zeroed only in these copies, which feed the
			// length; the stored components are scaled with their values unchanged.
			if ( Math.abs( qw ) < 0.0001f ) qw = 0.0f;
			if ( Math.abs( qx ) < 0.0001f ) qx = 0.0f;
			if ( Math.abs( qy ) < 0.0001f ) qy = 0.0f;
			if ( Math.abs( qz ) < 0.0001f ) qz = 0.0f;
			float invLen = 1.0f / ( float ) Math.sqrt( qw * qw + qx * qx + qy * qy + qz * qz );
			track.rotW *= invLen;
			track.rotX *= invLen;
			track.rotY *= invLen;
			track.rotZ *= invLen;
			// Scale blends with the unnegated weight, whichever arc the rotation took.
			t = blend;
			track.scaleX = inv * keys[from + 7] + t * keys[to + 7];
			track.scaleY = inv * keys[from + 8] + t * keys[to + 8];
			track.scaleZ = inv * keys[from + 9] + t * keys[to + 9];

			bones[i].rotate( 0.5f, 1.0f, 0.0f, 0.0f );
			Joint bone = bones[i];
			bone.translate( track.posX, track.posZ, track.posY );
			bone.rotateQuaternion( track.rotX, track.rotZ, -track.rotY, track.rotW );
			bone.scale( 10.0f * track.scaleX, 10.0f * track.scaleZ, 10.0f * track.scaleY );

			g.setColor( 0xffffffff );
			bones[i].restore();
		}
	}

	// =====================================================
	// state logic
	// =====================================================

	/**
     * @param time Elapsed time in milliseconds.
     */
	public static void update( int time ) {
		phaseTime += time * 0.001f;

		if ( fromIdx == toIdx ) {
			frameA = fromIdx;
			frameB = toIdx;
			blend = 0.0f;
		} else {
			// fromIdx 56 and phaseTime 0.5 give v = 63.5, so frames 63 and 64 are blended with a
			// weight of 0.5.
			float v = fromIdx + phaseTime * 15.0f;
			frameA = ( int ) v;
			frameB = frameA + 1;
			blend = v - frameA;

			// At the last frame the queued clip becomes current and shows its first frame, the
			// next clip is queued by state, and phaseTime resets so the next update starts at the
			// new fromIdx. States with no case, such as 1 and 3, keep the queue set by setState, so
			// their clip repeats.
			if ( frameA >= toIdx ) {
				fromIdx = nextFrom;
				toIdx = nextTo;
				frameA = frameB = fromIdx;
				blend = 0.0f;

				switch ( state ) {
					case 0: {
						int seg = 4;
						// A remainder below 1 queues stateTable[2..3] instead of stateTable[4..5].
						if ( Random.nextInt() % 3 < 1 ) seg = 2;
						nextFrom = stateTable[seg];
						nextTo = stateTable[seg + 1];
						break;
					}
					case 2: {
						int seg = 8;
						if ( Random.nextInt() % 5 < 1 ) seg = 10;
						nextFrom = stateTable[seg];
						nextTo = stateTable[seg + 1];
						break;
					}
					// After setState(4), the frames run 150 to 172, then 345 to 404, then 150 to
					// 172 repeating.
					case 4:
						nextFrom = stateTable[6];
						nextTo = stateTable[7];
						break;
					case 5:
						// After setState(5), frames 0 to 56 play three times, because the queue
						// only changes once stepCount is 1. Frames 230 to 339 then play once,
						// followed by 410 to 439 repeating.
						if ( stepCount == 1 ) {
							nextFrom = stateTable[12];
							nextTo = stateTable[13];
						} else if ( stepCount > 1 ) {
							nextFrom = stateTable[16];
							nextTo = stateTable[17];
						}
						break;
				}

				stepCount++;
				phaseTime = 0.0f;

				if ( nextState != state ) {
					state = nextState;
					stepCount = 0;
				}
			} else if ( frameB >= toIdx ) {
				// If only frameB has crossed the end, it jumps to the first frame of the queued
				// clip, so the last blend runs into the next clip.
				frameB = nextFrom;
			}
		}
	}

	/**
     * @param state the state to set.
     */
	public static void setState( int state ) {
		// Both state and nextState are set, and the new clip starts at once with stepCount and
		// phaseTime reset. A value with no case keeps the old clip indices.
		AnimPlayer.state = nextState = state;
		stepCount = 0;

		switch ( state ) {
			case 0:
				fromIdx = stateTable[2];
				toIdx = stateTable[3];
				nextFrom = stateTable[4];
				nextTo = stateTable[5];
				break;
			case 1:
				fromIdx = stateTable[0];
				toIdx = stateTable[1];
				nextFrom = stateTable[0];
				nextTo = stateTable[1];
				break;
			case 2:
				fromIdx = stateTable[8];
				toIdx = stateTable[9];
				nextFrom = stateTable[10];
				nextTo = stateTable[11];
				break;
			case 3:
				fromIdx = stateTable[6];
				toIdx = stateTable[7];
				nextFrom = stateTable[6];
				nextTo = stateTable[7];
				break;
			case 4:
				fromIdx = stateTable[6];
				toIdx = stateTable[7];
				nextFrom = stateTable[14];
				nextTo = stateTable[15];
				break;
			case 5:
				fromIdx = stateTable[0];
				toIdx = stateTable[1];
				nextFrom = stateTable[0];
				nextTo = stateTable[1];
				break;
		}
		phaseTime = 0.0f;
	}

	/**
     * Fill the {@link #segments} buffer with offsets of the words in {@code text}. Words
     * longer than two characters add (x, x+80) pairs, one pair for every five characters.
     *
     * @param text full source string
     */
	public static void layoutWords( String text ) {
		int totalLen = text.length();
		int cursor = 0;
		int segCount = 0;
		while ( cursor < totalLen ) {
			// Count the characters up to the next separator or the end of the text
			int wStart = cursor;
			int wordLen = 0;
			while ( true ) {
				char c = text.charAt( cursor );
				cursor++;
				boolean isSep = c == ' ' || c == '.' || c == '!' || c == '?' || c == ';' || c == ':' || c == '>' || c == '/';
				if ( isSep ) break;
				wordLen++;
				if ( cursor >= totalLen ) break;
			}
			if ( wordLen > 0 ) {
				if ( wordLen > 2 ) {
					// There is one pair per five characters, rounded up, so 7 characters give k
					// values of 0 and 5. Words of one or two characters add nothing.
					for ( int k = 0; k < wordLen; k += 5 ) {
						if ( segCount < segments.length - 1 ) {
							// Each pair is (x * 40, x * 40 + 80), so x = 1 gives 40 and 120. The
							// guard needs two free slots, so at most 20 pairs fit, and slots past
							// this call's count keep their old values.
							segments[segCount++] = ( wStart + k ) * 0x28;
							segments[segCount++] = ( wStart + k ) * 0x28 + 80;
						}
					}
				}
			}
			if ( cursor >= totalLen ) break;
		}
	}
}
