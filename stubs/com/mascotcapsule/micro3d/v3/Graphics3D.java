/*
 * Stand-in for the handset's micro3d renderer API, which no registry serves. The renderer is not
 * rebuilt: binding, drawing and flushing draw nothing.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

	public Graphics3D() {
	}

	public final void bind( Graphics g ) {
	}

	public final void release( Graphics g ) {
	}

	public final void flush() {
	}

	public final void renderFigure( Figure figure, int x, int y, FigureLayout layout, Effect3D effect ) {
	}
}
