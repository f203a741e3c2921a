/*
 * Tests StageData against the shipped stage resource. The phone is started once for the class,
 * because shown entries are joined to the game's canvas. The tests cover the tables that loading
 * reads, how commands move between entries, the capped back history, the release of cells,
 * progress while timed, and how decodeImages sorts descriptors by type.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageDataTest {

	private static DCWall3D game;

	@BeforeClass
	public static void startPhone() throws Exception {
		game = Phone.start();
	}

	/**
     * The shipped stage, joined to a canvas as DCWall3D joins it, recording and at its start.
     */
	private static StageData stage() {
		// The hooks array is filled after construction, the way startApp does it, because the
		// constructor already needs the array before the stage exists.
		Object[] hooks = { game.screen, null };
		StageData stage = new StageData( DCWall3D.stageId, hooks );
		hooks[1] = stage;
		stage.recording = true;
		stage.showCurrent();
		return stage;
	}

	@Test
	public void loadReadsTheTables() {
		// Loading alone needs no canvas, so an empty hooks array is enough.
		StageData stage = new StageData( DCWall3D.stageId, new Object[2] );
		assertEquals( 3, stage.visibleCount );
		assertEquals( 2, stage.extraCount );
		assertEquals( 5, stage.total );
		// There are six offsets for a total of five entries.
		assertArrayEquals( new short[] { 45, 49, 52, 56, 59, 61 }, stage.offsets );
		assertArrayEquals( new short[][] { { 4, -1 }, { 5 } }, stage.extraLists );
		assertArrayEquals( new short[][] { { 0, -1 } }, stage.pairs );
		assertEquals( 0, stage.current );
		// The history holds six entries; the cycle test below shows the depth stops at 6.
		assertEquals( 6, stage.history.length );
		assertFalse( stage.recording );
	}

	@Test
	public void mappedCommandSwitchesAndBackReturns() {
		StageData stage = stage();
		assertArrayEquals( new short[] { 1, 2, 1 }, stage.next );
		stage.runCommand( 2 );
		assertEquals( 2, stage.curIndex );
		assertEquals( 2, DCWall3D.lastCommand );
		// Leaving entry 0 pushes it onto the history and marks the stage as pending.
		assertTrue( stage.pending );
		assertEquals( 1, stage.depth );
		assertEquals( 0, stage.history[0] );
		// entry 0 took its cell's first value
		assertEquals( 1, stage.kinds[0] );
		assertArrayEquals( new short[] { 3, -1, 0 }, stage.next );

		// Command -3 goes back: it pops entry 0, which empties the history and clears pending.
		stage.runCommand( -3 );
		assertEquals( 0, stage.current );
		assertEquals( 0, stage.depth );
		assertFalse( stage.pending );

		// a second switch from entry 0 draws 1 as its second value, which makes the kind 6
		stage.showCurrent();
		stage.recording = false;
		// With recording off, the switch pushes no history, so the depth stays at 0.
		stage.runCommand( 1 );
		assertEquals( 6, stage.kinds[0] );
		assertEquals( 0, stage.depth );
	}

	@Test
	public void nextRunsTheShownEntrysFirstValue() {
		StageData stage = stage();
		// Command -2 runs the first value of entry 0's list, which is 1.
		stage.runCommand( -2 );
		assertEquals( 1, stage.curIndex );
		stage.runCommand( 5 );
		// the pair [0, -1]: -2 runs command 0
		assertArrayEquals( new short[] { 0, -1 }, stage.next );
		stage.runCommand( -2 );
		assertEquals( 0, stage.curIndex );
		// entry 3's list is [4, -1] after command 3
		stage.runCommand( 3 );
		assertArrayEquals( new short[] { 4, -1 }, stage.next );
	}

	@Test
	public void unmappedCommandChangesNothing() {
		StageData stage = stage();
		stage.runCommand( 2 );
		// An unmapped command is still stored as lastCommand, but it leaves the entry and the
		// history as they were.
		stage.runCommand( 6 );
		assertEquals( 6, DCWall3D.lastCommand );
		assertEquals( 2, stage.current );
		assertEquals( 2, stage.curIndex );
		assertEquals( 1, stage.depth );
		// Command -1 also leaves the entry as it was.
		stage.runCommand( -1 );
		assertEquals( 2, stage.current );
	}

	@Test
	public void movingOntoTheTopOfHistoryPopsIt() {
		StageData stage = stage();
		stage.runCommand( 2 );
		// Entry 0 is on top of the history, so moving to it pops the history instead of pushing.
		stage.runCommand( 0 );
		assertEquals( 0, stage.curIndex );
		assertEquals( 0, stage.depth );
		assertFalse( stage.pending );
	}

	@Test
	public void backWithEmptyHistoryAndACommandBeforeAnyEntryIsShown() {
		Object[] hooks = { game.screen, null };
		StageData stage = new StageData( DCWall3D.stageId, hooks );
		hooks[1] = stage;
		// Going back with an empty history keeps the stage at entry 0 with a depth of 0.
		stage.runCommand( -3 );
		assertEquals( 0, stage.current );
		assertEquals( 0, stage.depth );
		// curIndex is still -1, which is no visible entry
		stage.runCommand( 2 );
		assertEquals( 2, stage.curIndex );
	}

	@Test
	public void goingRoundACycleDropsTheOldestHistory() {
		StageData stage = stage();
		// Nine switches push 0, 1, 2, 3, 1, 2, 3, 1, 2. Only the last six stay, oldest first, and
		// going back returns to 2.
		for ( int i = 0; i < 9; i++ ) {
			stage.runCommand( 1 + i % 3 );
		}
		assertEquals( 6, stage.depth );
		assertArrayEquals( new short[] { 3, 1, 2, 3, 1, 2 }, stage.history );
		stage.runCommand( -3 );
		assertEquals( 2, stage.current );
	}

	@Test
	public void releaseCellTwice() {
		StageData stage = stage();
		assertNotNull( stage.cells[0] );
		stage.releaseCell( 0 );
		// A second release of the same cell throws nothing and leaves it null.
		stage.releaseCell( 0 );
		assertNull( stage.cells[0] );
	}

	@Test
	public void progressOnlyWhileTimed() {
		StageData stage = new StageData( DCWall3D.stageId, new Object[2] );
		// An untimed stage reports -1.
		assertEquals( -1, stage.getProgress() );
		stage.timed = true;
		stage.elapsed = 250;
		stage.duration = 1000;
		// 250 of 1000 gives 25, in percent.
		assertEquals( 25, stage.getProgress() );
	}

	/**
	 * Leaves the first three bytes zero, then writes five bytes for each descriptor: the id in
	 * four big-endian bytes followed by a type byte. For example, id 1 becomes 00 00 00 01.
	 */
	private static byte[] descriptors( int[] ids, int[] types ) {
		byte[] data = new byte[3 + ids.length * 5];
		for ( int i = 0, p = 3; i < ids.length; i++ ) {
			data[p++] = ( byte ) ( ids[i] >> 24 );
			data[p++] = ( byte ) ( ids[i] >> 16 );
			data[p++] = ( byte ) ( ids[i] >> 8 );
			data[p++] = ( byte ) ids[i];
			data[p++] = ( byte ) types[i];
		}
		return data;
	}

	@Test
	public void decodeImagesByType() {
		Image[][] images = new Image[1][];
		ResourceSet[] sets = new ResourceSet[1];

		// The result is the offset just past the last descriptor: 3 + 2 × 5 = 13. Because both ids
		// are -1, neither images nor sets gets an entry.
		assertEquals( 13, StageData.decodeImages( descriptors( new int[] { -1, -1 }, new int[] { 0, 2 } ), 3, 2, images, sets ) );
		assertNull( images[0] );
		assertNull( sets[0] );

		// resource 1 is a 2 by 1 image; 0x7fff is missing and type 5 loads nothing
		StageData.decodeImages( descriptors( new int[] { 1, 1, 0x7fff, 1 }, new int[] { 0, 1, 0, 5 } ), 3, 4, images, sets );
		assertEquals( 2, images[0][0].getWidth() );
		assertEquals( 2, images[0][1].getWidth() );
		assertNull( images[0][2] );
		assertNull( images[0][3] );
		assertNull( sets[0] );

		// Type 2 fills sets instead of images, with null for the -1 slot, and images[0] goes back
		// to null.
		StageData.decodeImages( descriptors( new int[] { 1, -1 }, new int[] { 2, 0 } ), 3, 2, images, sets );
		assertNull( images[0] );
		assertEquals( 2, sets[0].images[0].getWidth() );
		assertNull( sets[0].images[1] );
	}
}
