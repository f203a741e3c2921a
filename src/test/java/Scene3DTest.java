import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Scene3DTest {

	@Test
	public void projectsThroughTheLookAtCamera() {
		Scene3D.init( 0, 240, 320 );
		// the eye 100 behind the origin, looking along z with -y up
		Scene3D.lookAt( 0.0f, 0.0f, -100.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f );
		float[] points = { 10.0f, 0.0f, 0.0f, 7.0f, 0.0f, -20.0f, 100.0f, 7.0f };
		Scene3D.transformVertices( points );
		// tx 10 and tz 100 give 320 * 0.1 + 120 = 152
		assertEquals( 152.0f, points[0], 0.01f );
		assertEquals( 160.0f, points[1], 0.01f );
		assertEquals( 100.0f, points[2], 0.01f );
		assertEquals( 7.0f, points[3], 0.0f );
		// a point toward up lies above the centre
		assertEquals( 120.0f, points[4], 0.01f );
		assertEquals( 160.0f - 320.0f * 20.0f / 200.0f, points[5], 0.01f );
		assertEquals( 200.0f, points[6], 0.01f );
	}

	@Test
	public void loadsTexturesThatExistAndLeavesMissingSlotsNull() {
		Scene3D.init( 0, 240, 320 );
		Scene3D.loadTexture( 0, 0x20001 );
		Scene3D.loadTexture( 1, 0x7fff );
		assertNotNull( Scene3D.getTexture( 0 ) );
		assertNull( Scene3D.getTexture( 1 ) );
	}
}
