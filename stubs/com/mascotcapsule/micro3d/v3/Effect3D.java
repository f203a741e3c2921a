/*
 * Stand-in for the handset's micro3d renderer API, which no registry serves: the drawing effect
 * that Graphics3D.renderFigure takes. It holds nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {

	public Effect3D() {
	}
}
