/*
 * Parses a stage resource into lookup tables and moves between its entries. load reads big-endian
 * header fields: a command-to-target table, three counts, one flag and one offset per entry, and a
 * start index. It then decodes the extra lists and pairs found at their offsets. runCommand steps
 * current through commandTargets, keeps history for going back, and passes the command to
 * DCWall3D.show. decodeImages is a standalone decoder, and getProgress reads the timer fields.
 */
import javax.microedition.lcdui.Image;

public final class StageData {

	// =================================================================
	// external member variables
	// =================================================================

	Object[] hooks;

	/**
     * Raw stage data.
     */
	byte[] data;

	/**
     * Target index for each command id (-1 for none).
     */
	private short[] commandTargets;

	/**
     * Offsets of the entries in {@link #data}.
     */
	short[] offsets;

	/**
     * One flag byte per entry.
     */
	byte[] flags;

	// =================================================================
	// member variables
	// =================================================================

	int curIndex = -1;

	int current = -1;

	Cell cell;

	short[] next;

	short[] links;

	Cell[] cells;

	short[][] entryLists;

	short[][] extraLists;

	short[][] pairs;

	int visibleCount;

	int baseIdx;

	int extraCount;

	int total;

	/**
	 * Set when runCommand switches to a new target, and cleared when it goes back.
	 */
	boolean pending;

	/**
     * Whether switched indices are pushed onto {@link #history}.
     */
	boolean recording;

	/**
	 * A stack of indices to return to, sized to hold every entry; depth marks its top.
	 */
	short[] history;

	/**
     * Number of entries in {@link #history}.
     */
	int depth;

	boolean timed;

	int duration;

	int elapsed;

	int spareJ;

	int spareK;

	boolean spareFlag;

	short[] spareList;

	byte[] kinds;

	// =================================================================
	// static members
	// =================================================================

	static int instances;

	// =================================================================
	// methods
	// =================================================================

	// =====================================================
	// constructor
	// =====================================================

	/**
     * Load stage data from resource file.
     *
     * @param stageId resource id of the stage data
     */
	public StageData( int stageId, Object[] hooks ) {
		load( stageId, hooks );
	}

	// =====================================================
	// initialization
	// =====================================================

	private void load( int id, Object[] hooks ) {
		this.hooks = hooks;
		byte[] bs;
		int pos = 0;
		int i;

		data = bs = ResourceLoader.loadBytes( id );

		// The table length is one unsigned byte, followed by a byte that is skipped.
		int commandCount = 0xff & bs[pos++];
		pos++;
		commandTargets = new short[commandCount];
		for ( i = 0; i < commandCount; i++ ) {
			// Each value is a big-endian 16-bit number: bytes 01 02 give 258, and FF FF give -1.
			commandTargets[i] = ( short ) ( ( ( 0xff & bs[pos++] ) << 8 ) | ( 0xff & bs[pos++] ) );
		}
		pos++;

		visibleCount = 0xff & bs[pos++];
		baseIdx = visibleCount;
		extraCount = 0xff & bs[pos++];
		total = baseIdx + extraCount;
		int pairCount = 0xff & bs[pos++];

		int totalSubs = visibleCount + extraCount + pairCount;
		flags = new byte[totalSubs];
		for ( i = 0; i < totalSubs; i++ ) {
			flags[i] = bs[pos++];
		}

		offsets = new short[totalSubs];
		for ( i = 0; i < totalSubs; i++ ) {
			offsets[i] = ( short ) ( ( ( 0xff & bs[pos++] ) << 8 ) | ( 0xff & bs[pos++] ) );
		}

		current = 0xff & bs[pos];

		cells = new Cell[visibleCount];
		entryLists = new short[visibleCount][];
		extraLists = new short[extraCount][];
		pairs = new short[pairCount][];

		kinds = new byte[visibleCount];

		// Indices continue past the visible ones: with 3 visible, 2 extra and 1 pair, loadSub runs
		// for 3 and 4 and loadPair runs for 5.
		i = visibleCount;
		for ( int j = 0; j < extraCount; j++ ) loadSub( i++ );
		for ( int j = 0; j < pairCount; j++ ) loadPair( i++ );

		history = new short[visibleCount + pairCount + extraCount];
		depth = 0;
		recording = false;
	}

	// =====================================================
	// query
	// =====================================================

	/**
     * @return {@code true} if index is from 0 to below the visible entry count.
     */
	final boolean isVisible( int idx ) {
		return idx >= 0 && idx < visibleCount;
	}

	// =====================================================
	// sub-part loading
	// =====================================================

	/**
     * Decode image descriptors in compact binary format.
     *
     * Expected format:
     *
     * <pre>
     * [resId0: 4][type0: 1] [resId1: 4][type1: 1] ... [resId(count): 4][type(count): 1]
     * </pre>
     *
     * <p>
     * Nothing is loaded if every resource ID is -1. If any type is 2 or 3 a
     * {@link ResourceSet} is built from all IDs; otherwise one image is loaded per entry
     * (type 0 or 1, other types leave the slot null).
     *
     * @param data source byte array containing image descriptors
     * @param pos starting position in the byte array
     * @param count number of images to load
     * @return position after the descriptors
     */
	static int decodeImages( byte[] data, int pos, int count,
			Image[][] outImages, ResourceSet[] outSets ) {

		outImages[0] = null;
		outSets[0] = null;

		int[] ids = new int[count];
		byte[] types = new byte[count];

		int hasValidId = 0;
		int usesPalette = 0;

		for ( int i = 0; i < count; i++ ) {
			// Each descriptor is five bytes, a big-endian int id followed by a type byte, so pos
			// 10 with count 3 returns 25. A count of 0 leaves both outputs null and pos unchanged.
			ids[i] = ( ( data[pos++] & 0xff ) << 24 )
					| ( ( data[pos++] & 0xff ) << 16 )
					| ( ( data[pos++] & 0xff ) << 8 )
					| ( data[pos++] & 0xff );
			hasValidId |= ( ids[i] != -1 ) ? 1 : 0;

			types[i] = data[pos++];
			usesPalette |= ( ( types[i] == 2 ) || ( types[i] == 3 ) ) ? 1 : 0;
		}

		if ( hasValidId != 0 ) {
			if ( usesPalette != 0 ) {
				// The palette path receives every id, including any -1 entries.
				ResourceSet set = new ResourceSet( ImageLoader.loadPalette( ids, false ) );
				outSets[0] = set;

			} else {
				Image[] images = new Image[count];
				outImages[0] = images;

				for ( int i = 0; i < count; i++ ) {
					Image image = null;
					if ( types[i] == 0 ) {
						image = ResourceLoader.loadImage( ids[i] );
					} else if ( types[i] == 1 ) {
						image = ImageLoader.decode( ids[i] );
					}
					images[i] = image;
				}

				// outSets[0] stays null
			}
		}
		// else both outputs stay null

		return pos;
	}

	final void loadSub( int idx ) {
		// baseIdx equals visibleCount, so this reads offsets[idx]: idx 3 with 3 visible fills
		// extraLists[0].
		extraLists[idx - baseIdx] = readList( offsets[visibleCount + ( idx - baseIdx )] );
	}

	/**
     * Reads the list at {@code p} in {@link #data}: the first byte is the length, and entries of
     * 255 become -1.
     */
	final short[] readList( int p ) {
		byte[] bs = data;
		short[] arr = new short[bs[p++] & 0xff];
		for ( int i = 0; i < arr.length; i++ ) {
			arr[i] = ( short ) ( bs[p++] & 0xff );
			if ( arr[i] == 255 ) arr[i] = -1;
		}
		return arr;
	}

	final void loadPair( int idx ) {
		byte[] bs = data;
		// total equals visibleCount + extraCount, so this also reads offsets[idx]; idx 5 with
		// total 5 fills pairs[0].
		int p = offsets[visibleCount + extraCount + ( idx - total )];
		short[] pair = new short[2];
		pair[0] = ( short ) ( bs[p++] & 0xff );
		pair[1] = ( short ) ( bs[p] & 0xff );
		if ( pair[0] == 255 ) pair[0] = -1;
		if ( pair[1] == 255 ) pair[1] = -1;
		pairs[idx - total] = pair;
	}

	// =====================================================
	// command execution
	// =====================================================

	/**
     * Execute a command:
     * <ul>
     * <li>-1: nothing
     * <li>-2: run the first entry of {@link #next}
     * <li>-3: return to the previous index in {@link #history}, if it holds one
     * <li>&gt;= 0: switch to the mapped index (if any) and notify {@link DCWall3D}
     * </ul>
     * Other negative ids are ignored.
     */
	final void runCommand( int commandId ) {
		int backTarget = -1;
		// backTarget is the top of history, where a back command returns to, or -1 when history is
		// empty.
		if ( depth > 0 ) backTarget = history[depth - 1];

		if ( commandId == -1 ) return;
		if ( commandId == -2 ) {
			if ( next != null && next.length > 0 ) {
				// -2 runs next[0] as the command; a null or empty next does nothing.
				runCommand( next[0] );
				return;
			}
			return;
		}
		if ( commandId == -3 ) {
			if ( depth == 0 ) return;
			pending = false;
			current = backTarget;
			depth--;
			return;
		}
		if ( commandId < 0 ) {
			return;
		}

		// commandId must be below the length of the commandTargets table.
		int target = commandTargets[commandId];
		// An unmapped command only calls DCWall3D.show; current, history and pending stay
		// unchanged.
		if ( target == -1 ) {
			DCWall3D.show( hooks, commandId );
			return;
		}

		pending = true;
		current = target;

		if ( isVisible( curIndex ) ) {
			// When curIndex is visible, kinds[curIndex] takes cell.nextValue(); entry 0 takes 6
			// instead when nextValue() returns 1.
			kinds[curIndex] = ( byte ) cell.nextValue();
			if ( curIndex == 0 && cell.nextValue() == 1 ) kinds[curIndex] = 6;
		}

		// Moving to the entry on top of history pops it instead of pushing: with history [2] and a
		// command mapped to 2, depth returns to 0.
		if ( backTarget == target ) {
			pending = false;
			depth--;
		} else {
			if ( recording ) {
				// curIndex, not current, is what gets pushed, and only while recording is true. A
				// full history drops its oldest index.
				if ( depth == history.length ) System.arraycopy( history, 1, history, 0, --depth );
				history[depth++] = ( short ) curIndex;
			}
		}

		DCWall3D.show( hooks, commandId );
	}

	// =====================================================
	// display
	// =====================================================

	/**
     * Makes {@link #current} the shown entry, {@link #curIndex}. A visible entry's list is read
     * into {@link #entryLists} and its {@link Cell} made when it is first shown, and {@link #cell}
     * is that Cell; {@link #next} is the shown entry's list.
     */
	final void showCurrent() {
		curIndex = current;
		if ( isVisible( current ) ) {
			if ( cells[current] == null ) {
				entryLists[current] = readList( offsets[current] );
				cells[current] = new Cell( entryLists[current] );
			}
			cell = cells[current];
			next = entryLists[current];
		} else if ( current < total ) {
			next = extraLists[current - baseIdx];
		} else {
			next = pairs[current - total];
		}
	}

	// =====================================================
	// cleanup
	// =====================================================

	final void releaseCell( int idx ) {
		if ( cells[idx] != null ) {
			// The slot is nulled after release, so a repeat call for the same index does nothing.
			cells[idx].release();
			cells[idx] = null;
		}
	}

	// =================================================================
	// external methods
	// =================================================================

	/**
     * @return timer progress 0–100, or -1 if no timeout active.
     */
	public final int getProgress() {
		if ( timed ) {
			// An elapsed of 250 with a duration of 1000 gives 25. There is no clamp, so values
			// past duration exceed 100, and duration must be nonzero while timed.
			return ( elapsed * 100 ) / duration;
		}
		return -1;
	}
}
