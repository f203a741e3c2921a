/*
 * Stand-in for the handset's micro3d renderer API, which no registry serves: an integer vector
 * with the members Scene3D calls.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {

	public int x;
	public int y;
	public int z;

	public Vector3D() {
	}

	public final void set( int x, int y, int z ) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
