/*
 * Stand-in for the handset's micro3d renderer API, which no registry serves: a 3 by 4 transform,
 * rotation in 4096 fixed point and translation as it is. lookAt is computed for real, since
 * Scene3D.transformVertices projects through these fields.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {

	public int m00, m01, m02, m03;
	public int m10, m11, m12, m13;
	public int m20, m21, m22, m23;

	public AffineTrans() {
	}

	/**
	 * Makes this the view transform of an eye at {@code position} looking along {@code look}: the
	 * rows are the right, down and forward axes, so that a point ahead of the eye gets a positive
	 * depth and a point toward {@code up} a negative y.
	 *
	 * @param position the eye
	 * @param look the direction of view
	 * @param up the direction that is up on screen
	 */
	public final void lookAt( Vector3D position, Vector3D look, Vector3D up ) {
		float[] z = unit( look.x, look.y, look.z );
		// right = look x up, down = look x right
		float[] x = unit( z[1] * up.z - z[2] * up.y, z[2] * up.x - z[0] * up.z, z[0] * up.y - z[1] * up.x );
		float[] y = { z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0] };
		m00 = fixed( x[0] );
		m01 = fixed( x[1] );
		m02 = fixed( x[2] );
		m10 = fixed( y[0] );
		m11 = fixed( y[1] );
		m12 = fixed( y[2] );
		m20 = fixed( z[0] );
		m21 = fixed( z[1] );
		m22 = fixed( z[2] );
		m03 = -( int ) ( x[0] * position.x + x[1] * position.y + x[2] * position.z );
		m13 = -( int ) ( y[0] * position.x + y[1] * position.y + y[2] * position.z );
		m23 = -( int ) ( z[0] * position.x + z[1] * position.y + z[2] * position.z );
	}

	private static float[] unit( float x, float y, float z ) {
		float len = ( float ) Math.sqrt( x * x + y * y + z * z );
		return new float[] { x / len, y / len, z / len };
	}

	private static int fixed( float v ) {
		return Math.round( v * 4096.0f );
	}
}
