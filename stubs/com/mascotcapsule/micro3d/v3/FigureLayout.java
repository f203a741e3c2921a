/*
 * Stand-in for the handset's micro3d renderer API, which no registry serves: the layout that
 * Scene3D and Joint hand to Graphics3D. The renderer is not rebuilt, so nothing reads it back.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {

	public FigureLayout() {
	}

	public final void setCenter( int cx, int cy ) {
	}

	public final void setPerspective( int zNear, int zFar, int width, int height ) {
	}

	public final void setAffineTrans( AffineTrans trans ) {
	}
}
