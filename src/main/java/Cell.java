/*
 * The live part of one visible stage entry, made from that entry's list when it is first shown.
 */

/**
 * Hands out the values of an entry's list in turn.
 */
final class Cell {

	/**
     * The entry's list, null once released.
     */
	private short[] values;

	/**
     * Index of the value that {@link #nextValue} returns next.
     */
	private int pos;

	Cell( short[] values ) {
		this.values = values;
	}

	/**
     * @return the next value of the list, starting over after the last
     */
	int nextValue() {
		int value = values[pos];
		pos = ( pos + 1 ) % values.length;
		return value;
	}

	/**
     * Lets the list go.
     */
	void release() {
		values = null;
	}
}
