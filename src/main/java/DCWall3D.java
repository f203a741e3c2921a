/*
 * The program's MIDlet. startApp builds the 3D context, the animated figure and the stage on a
 * full-screen canvas and starts a frame loop that updates the figure with the real elapsed time
 * and repaints about 15 times a second. Digit keys run stage commands, * goes back, # runs the
 * shown entry's next command and FIRE steps the figure through its states.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class DCWall3D extends MIDlet implements Runnable {

	// =====================================================
	// resources
	// =====================================================

	/**
     * Resource id of the stage played from the start.
     */
	static final int stageId = 0x00030001;

	// =====================================================
	// state
	// =====================================================

	/**
     * What {@link #show} needs: the canvas, then the stage.
     */
	Object[] hooks;

	Screen screen;

	StageData stage;

	/**
     * The command last passed to {@link #show}, -1 before any.
     */
	static int lastCommand = -1;

	private volatile boolean running;

	// =====================================================
	// lifecycle
	// =====================================================

	protected void startApp() {
		if ( screen == null ) {
			screen = new Screen();
			Scene3D.init( 0, screen.getWidth(), screen.getHeight() );
			AnimPlayer.init();
			hooks = new Object[] { screen, null };
			hooks[1] = stage = new StageData( stageId, hooks );
			stage.recording = true;
			stage.showCurrent();
			Display.getDisplay( this ).setCurrent( screen );
			running = true;
			new Thread( this ).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp( boolean unconditional ) {
		running = false;
		AnimPlayer.dispose();
		for ( int i = 0; i < stage.visibleCount; i++ ) {
			stage.releaseCell( i );
		}
	}

	/**
     * The frame loop.
     */
	public void run() {
		long last = System.currentTimeMillis();
		while ( running ) {
			long now = System.currentTimeMillis();
			AnimPlayer.update( ( int ) ( now - last ) );
			last = now;
			screen.repaint();
			screen.serviceRepaints();
			try {
				Thread.sleep( 66 );
			} catch ( InterruptedException e ) {
			}
		}
	}

	/**
     * Shows the stage's current entry and repaints.
     *
     * @param hooks the canvas and the stage
     * @param commandId the command that led here
     */
	static void show( Object[] hooks, int commandId ) {
		( ( StageData ) hooks[1] ).showCurrent();
		lastCommand = commandId;
		( ( Canvas ) hooks[0] ).repaint();
	}

	// =====================================================
	// canvas
	// =====================================================

	final class Screen extends Canvas {

		Screen() {
			setFullScreenMode( true );
		}

		protected void paint( Graphics g ) {
			g.setColor( 0 );
			g.fillRect( 0, 0, getWidth(), getHeight() );
			Scene3D.bindTo( g );
			AnimPlayer.render( g );
			Scene3D.release( g );
			g.setColor( 0xffffff );
			g.drawString( "entry " + stage.curIndex + "  command " + lastCommand, 0, 0, Graphics.TOP | Graphics.LEFT );
		}

		protected void keyPressed( int keyCode ) {
			if ( keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 ) {
				stage.runCommand( keyCode - KEY_NUM0 );
			} else if ( keyCode == KEY_STAR ) {
				if ( stage.depth > 0 ) {
					stage.runCommand( -3 );
					show( hooks, -3 );
				}
			} else if ( keyCode == KEY_POUND ) {
				stage.runCommand( -2 );
			} else if ( getGameAction( keyCode ) == FIRE ) {
				AnimPlayer.setState( ( AnimPlayer.state + 1 ) % 6 );
			}
		}
	}
}
