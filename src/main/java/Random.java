/*
 * Random numbers for AnimPlayer.update, from one shared generator.
 */

/**
 * Shared pseudo-random source.
 */
public final class Random {

	private static final java.util.Random source = new java.util.Random();

	/**
     * @return a non-negative pseudo-random int
     */
	public static int nextInt() {
		return source.nextInt() >>> 1;
	}
}
