/*
 * Tests AnimPlayer by reading its private static fields through reflection: the bone tracks in
 * boneAnims, the playing frames frameA and frameB, and the segments array. Before each test,
 * Scene3D.init and AnimPlayer.init rebuild that shared state, so every test starts from clip state
 * 0. The tests cover track loading, blending between two frames, the clip order for each state,
 * and word layout.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class AnimPlayerTest {

	/**
	 * Looks up the field on AnimPlayer itself and opens it, so private fields can be read; passing
	 * null to get works because the fields are static.
	 */
	private static Object get( String name ) throws Exception {
		Field field = AnimPlayer.class.getDeclaredField( name );
		field.setAccessible( true );
		return field.get( null );
	}

	private static PoseTrack track( int bone ) throws Exception {
		return ( ( PoseTrack[] ) get( "boneAnims" ) )[bone];
	}

	/**
	 * Writes one frame's ten values at keys[frame * 10], so frame 63 starts at index 630. The
	 * position is (pos, 2·pos, 3·pos), the rotation has only w and x set, and the scale is
	 * uniform.
	 */
	private static void setFrame( float[] keys, int frame, float pos, float w, float x, float scale ) {
		float[] values = { pos, 2 * pos, 3 * pos, w, x, 0, 0, scale, scale, scale };
		System.arraycopy( values, 0, keys, frame * 10, 10 );
	}

	@Before
	public void init() {
		Scene3D.init( 0, 240, 320 );
		AnimPlayer.init();
	}

	@Test
	public void initReadsEveryTrackAtItsRestPose() throws Exception {
		for ( int i = 0; i < 6; i++ ) {
			PoseTrack track = track( i );
			// 512 frames of ten floats give 5120 values per track.
			assertEquals( 512 * 10, track.frames.length );
			assertEquals( 1.0f, track.rotW, 0.0f );
			assertEquals( 0.1f, track.scaleZ, 0.0f );
		}
		// Offset 3 of frame 511 is that last frame's rotation w.
		assertEquals( 1.0f, track( 5 ).frames[511 * 10 + 3], 0.0f );
	}

	@Test
	public void renderBlendsBetweenTwoFramesTakingTheShorterArc() throws Exception {
		// setState(0) starts at frame 56, and half a second later frames 63 and 64 blend at 0.5
		AnimPlayer.update( 500 );
		float[] keys = track( 0 ).frames;
		// From frame 63 to 64 at a weight of 0.5, the position goes from 0 to (10, 20, 30), giving
		// (5, 10, 15). The scale goes from 0.1 to 0.3, giving 0.2. The rotation goes from w 1 to x
		// 1 and, normalised, lands at 0.7071 each.
		setFrame( keys, 63, 0.0f, 1.0f, 0.0f, 0.1f );
		setFrame( keys, 64, 10.0f, 0.0f, 1.0f, 0.3f );
		// bone 1 turns to the same rotation with the opposite sign
		keys = track( 1 ).frames;
		setFrame( keys, 63, 0.0f, 1.0f, 0.0f, 0.1f );
		// A w of -1 is the same rotation as a w of 1, so taking the shorter arc keeps w at 1 and x
		// at 0 instead of passing through zero.
		setFrame( keys, 64, 0.0f, -1.0f, 0.0f, 0.3f );
		// render draws on an anonymous Graphics whose setColor does nothing; only the tracks' pose
		// fields are checked.
		AnimPlayer.render( new Graphics() {
			public void setColor( int rgb ) {
			}
		} );

		PoseTrack track = track( 0 );
		assertArrayEquals( new float[] { 5, 10, 15, 0.7071f, 0.7071f, 0.2f, 0.2f, 0.2f },
				new float[] { track.posX, track.posY, track.posZ, track.rotW, track.rotX, track.scaleX, track.scaleY, track.scaleZ }, 0.0001f );
		track = track( 1 );
		assertArrayEquals( new float[] { 1, 0, 0.2f, 0.2f, 0.2f },
				new float[] { track.rotW, track.rotX, track.scaleX, track.scaleY, track.scaleZ }, 0.0001f );
	}

	/**
     * Plays each clip to its end and checks the first frame of the next.
     */
	private static void assertClips( int[] clips ) throws Exception {
		// The clips array holds pairs of a clip's first frame and its end frame. update(0) moves
		// no time, so frameA is read at the clip's first frame.
		for ( int i = 0; i < clips.length; i += 2 ) {
			AnimPlayer.update( 0 );
			assertEquals( "clip " + i / 2, clips[i], ( ( Integer ) get( "frameA" ) ).intValue() );
			// This plays the clip past its end at 15 frames a second plus 10 ms. For example, 150
			// to 172 gives 22000 / 15 = 1466, plus 10, for 1476 ms.
			AnimPlayer.update( ( clips[i + 1] - clips[i] ) * 1000 / 15 + 10 );
		}
	}

	@Test
	public void updatePromotesTheQueuedClipAndQueuesTheNextByState() throws Exception {
		AnimPlayer.setState( 4 );
		assertClips( new int[] { 150, 172, 345, 404, 150, 172, 150, 172 } );
		AnimPlayer.setState( 5 );
		assertClips( new int[] { 0, 56, 0, 56, 0, 56, 230, 339, 410, 439, 410, 439 } );
	}

	@Test
	public void frameBRunsIntoTheQueuedClipAtTheEnd() throws Exception {
		AnimPlayer.setState( 4 );
		// 21.5 frames on from 150: frameA 171 is the last before the end, frameB leaps to 345
		AnimPlayer.update( 1433 );
		assertEquals( 171, ( ( Integer ) get( "frameA" ) ).intValue() );
		assertEquals( 345, ( ( Integer ) get( "frameB" ) ).intValue() );
		// Running into the queued clip leaves the state unchanged.
		assertEquals( 4, AnimPlayer.state );
	}

	@Test
	public void layoutWordsAddsAPairPerFiveCharactersOfEachLongerWord() throws Exception {
		int[] segments = ( int[] ) get( "segments" );
		// Filling with -1 first means the seventh slot still reading -1 shows that exactly six
		// values were written.
		java.util.Arrays.fill( segments, -1 );
		AnimPlayer.layoutWords( "abc de fghijk" );
		// "abc" starts at 0; "de" adds nothing; "fghijk", 6 characters to the end from 7, gives two pairs
		assertArrayEquals( new int[] { 0, 80, 280, 360, 480, 560, -1 }, java.util.Arrays.copyOf( segments, 7 ) );
	}
}
