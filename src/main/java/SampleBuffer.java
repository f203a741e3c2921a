/**
 * Plain holder of two eight-slot int arrays, a count and an enabled flag.
 */
final class SampleBuffer {

	int[] first = new int[8];
	int[] second = new int[8];
	int count = 0;
	boolean enabled = true;

	SampleBuffer() {
	}
}
