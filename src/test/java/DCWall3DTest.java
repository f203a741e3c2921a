/*
 * Starts the real game headless through Phone and waits 300 ms so the frame loop has painted. It
 * then checks the text line and drives the stage and the figure with key presses, each of which
 * Phone waits on until it has been handled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DCWall3DTest {

	@Test
	public void startsPaintsAndKeysDriveIt() throws Exception {
		DCWall3D game = Phone.start();
		Thread.sleep( 300 );
		// the text line drawn over the cleared screen
		Image screen = Phone.screen();
		int[] row = new int[screen.getWidth() * 12];
		screen.getRGB( row, 0, screen.getWidth(), 0, 0, screen.getWidth(), 12 );
		boolean text = false;
		// paint clears to black and draws its text in 0xffffff, so any white pixel in the top 12
		// rows counts as text.
		for ( int i = 0; i < row.length; i++ ) text |= ( row[i] & 0xffffff ) == 0xffffff;
		assertTrue( "painted", text );
		assertEquals( 0, game.stage.curIndex );

		Phone.press( Canvas.KEY_NUM2 );
		assertEquals( 2, game.stage.curIndex );
		assertEquals( 2, DCWall3D.lastCommand );
		// On entry 2, # runs the first value of entry 2's list, which leads to entry 3.
		Phone.press( Canvas.KEY_POUND );
		assertEquals( 3, game.stage.curIndex );
		Phone.press( Canvas.KEY_STAR );
		assertEquals( 2, game.stage.curIndex );
		Phone.press( Canvas.KEY_STAR );
		Phone.press( Canvas.KEY_STAR );
		assertEquals( 0, game.stage.curIndex );
		// FIRE moves the figure's state from 0 to 1.
		Phone.press( game.screen.getKeyCode( Canvas.FIRE ) );
		assertEquals( 1, AnimPlayer.state );
	}
}
