/*
 * Checks SineTable on an angle scale where 65536 is a full turn and 32768 stands for 1, across
 * quadrants, negative angles and interpolation.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SineTableTest {

	@Test
	public void sinCoversQuadrantsNegativeAndInterpolatedAngles() {
		assertEquals( 0, SineTable.sin( 0 ) );
		assertEquals( 32768, SineTable.sin( 16384 ) );
		assertEquals( 0, SineTable.sin( 32768 ) );
		assertEquals( -32768, SineTable.sin( 49152 ) );
		// 45 degrees, within a tenth of a percent of the true value
		assertEquals( 23170, SineTable.sin( 8192 ), 33 );
		// A negative angle wraps around: -16384 behaves like 49152.
		assertEquals( -32768, SineTable.sin( -16384 ) );
		// halfway between entries 64 and 65
		assertEquals( ( SineTable.sin( 16384 ) + SineTable.sin( 16640 ) ) >> 1, SineTable.sin( 16512 ) );
	}

	@Test
	public void cosIsSinAQuarterTurnOn() {
		assertEquals( 32768, SineTable.cos( 0 ) );
		assertEquals( 0, SineTable.cos( 16384 ) );
		// cos(a) equals sin(a + 16384).
		assertEquals( SineTable.sin( 1000 + 16384 ), SineTable.cos( 1000 ) );
	}
}
