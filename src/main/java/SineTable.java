/**
 * Sine lookup table for fixed-point trigonometry.
 *
 * Provides sine and cosine calculations using a 256-entry table with linear interpolation.
 * The angle has 8 fractional bits, so a full circle is 65536 units. Results are scaled
 * so that 32768 represents 1.0.
 */
public final class SineTable {

	// =====================================================
	// tables
	// =====================================================

	/**
     * Lazily built 256-entry sine table.
     */
	private static int[] table;

	// =====================================================
	// static methods
	// =====================================================

	/**
     * Calculate sine of angle using table lookup with interpolation.
     *
     * @param angle Angle with 8 fractional bits: angle >> 8 gives the table index, angle &
     *            0xFF gives the interpolation factor. Full circle = 65536 units.
     * @return Sine value scaled so that 32768 represents 1.0 (range: -32768 to 32768)
     */
	public static final int sin( int angle ) {
		// The table is built on the first call and reused by every later call.
		if ( table == null ) {
			table = new int[ 256 ];
			// Incremental rotation: v1 follows the sine, v2 the cosine,
			// advancing by 804 / 32768 (about 2 * PI / 256) per step.
			int v1 = 0;
			// v2 starts at 32768, which is cos 0 = 1.0, and v1 starts at sin 0 = 0.
			int v2 = 1 << 15;

			// First quadrant (indices 0-63)
			int i;
			for ( i = 0; i < 64; ++i ) {
				table[i] = v1;

				// v2 steps first, and v1 then uses the new v2 rather than the old one; swapping
				// these two lines changes every generated entry.
				v2 -= ( v1 * 804 ) >> 15;
				v1 += ( v2 * 804 ) >> 15;
			}

			// Maximum value at 90 degrees (index 64)
			table[i++] = 1 << 15;

			// Mirror first quadrant for second quadrant (90 to 180 degrees, indices 65-128)
			for ( i = 65; i <= 128; ++i )
				table[i] = table[64 - ( i - 64 )];

			// Negate first half for third and fourth quadrants (180 to 360 degrees, indices 129-255)
			for ( ; i < 256; ++i )
				table[i] = -table[i - 128];
		}

		// Linear interpolation between adjacent table entries
		int frac = angle & 0xFF; // Fractional part (0-255) for interpolation weight
		// The shift keeps the sign, so a negative angle gives a negative index that the mask below
		// wraps: -256 gives index -1, which reads entry 255.
		int index = angle >> 8;  // Integer part (table index, wrapped to 0-255)

		// The weights are frac and 256 - frac out of 256. Angle 16384 gives index 64 and frac 0,
		// so the result is table[64] = 32768. Angle 16512 gives frac 128, the average of entries
		// 64 and 65.
		return ( table[( index + 1 ) & 0xFF] * frac + table[( index + 0 ) & 0xFF] * ( 256 - frac ) ) >> 8;
	}

	/**
     * Calculate cosine of angle using table lookup.
     *
     * Cosine is calculated as sine with a 90-degree (16384 units) offset. This
     * uses the identity: cos(θ) = sin(θ + 90°).
     *
     * @param angle Angle with 8 fractional bits (full circle = 65536)
     * @return Cosine value scaled so that 32768 represents 1.0
     */
	public static final int cos( int angle ) {
		return sin( angle + ( 1 << 14 ) ); // Add 90 degrees (16384 units)
	}
}
