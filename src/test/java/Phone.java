/*
 * Starts the game the way MicroEmulator does, headless, for the tests that need a phone: its
 * screens and images want MicroEmulator's device.
 */
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

final class Phone {

	/**
     * @return the started game, once its screen is shown
     */
	static DCWall3D start() throws InterruptedException {
		Headless.main( new String[] { "--appclassloader", "system", "DCWall3D" } );
		for ( int i = 0; i < 200; i++ ) {
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if ( midlet instanceof DCWall3D && display().getCurrent() != null ) return ( DCWall3D ) midlet;
			Thread.sleep( 50 );
		}
		throw new AssertionError( "DCWall3D did not start" );
	}

	/**
     * @return the phone's screen as MicroEmulator last drew it
     */
	static Image screen() {
		return DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
	}

	/**
     * Presses and releases a key, and waits until the game has handled it.
     */
	static void press( int keyCode ) throws InterruptedException {
		display().keyPressed( keyCode );
		display().keyReleased( keyCode );
		final Object done = new Object();
		synchronized ( done ) {
			display().getDisplay().callSerially( new Runnable() {
				public void run() {
					synchronized ( done ) {
						done.notify();
					}
				}
			} );
			done.wait( 5000 );
		}
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}
}
