/*
 * One bone of the animated figure, drawn as a micro3d figure. apply starts the bone's transform
 * from the camera that Scene3D.lookAt left, the rotate, translate, rotateQuaternion and scale calls
 * multiply onto it in call order, and restore draws the figure with the result.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

import java.io.IOException;

/**
 * A bone: its figure, anchors, layer and transform.
 */
public final class Joint {

	// =====================================================
	// figure
	// =====================================================

	private static final Effect3D effect = new Effect3D();

	/**
     * The bone's figure, or null when its resource is missing, which leaves the bone undrawn.
     */
	private Figure figure;

	private int anchorAX, anchorAY;
	private int anchorBX, anchorBY;
	private int layer;

	// =====================================================
	// transform
	// =====================================================

	/**
     * The bone's transform, three rows of four: rotation and scale, then translation.
     */
	private float[] m;

	/**
     * The transform handed to the renderer.
     */
	private AffineTrans trans = new AffineTrans();

	/**
     * @param resId resource id of the bone's figure
     */
	public Joint( int resId ) {
		try {
			figure = new Figure( "/" + resId );
		} catch ( IOException e ) {
		}
	}

	public void setAnchorA( int x, int y ) {
		anchorAX = x;
		anchorAY = y;
	}

	public void setAnchorB( int x, int y ) {
		anchorBX = x;
		anchorBY = y;
	}

	public void setLayer( int layer ) {
		this.layer = layer;
	}

	/**
     * Starts the transform from the camera.
     */
	public void apply() {
		AffineTrans cam = Scene3D.getAffineTrans();
		float s = 1.0f / 4096.0f;
		m = new float[] {
				cam.m00 * s, cam.m01 * s, cam.m02 * s, cam.m03,
				cam.m10 * s, cam.m11 * s, cam.m12 * s, cam.m13,
				cam.m20 * s, cam.m21 * s, cam.m22 * s, cam.m23 };
	}

	/**
     * Rotates by {@code angle} radians about the unit axis (x, y, z).
     */
	public void rotate( float angle, float x, float y, float z ) {
		float s = ( float ) Math.sin( angle * 0.5f );
		rotateQuaternion( x * s, y * s, z * s, ( float ) Math.cos( angle * 0.5f ) );
	}

	public void translate( float x, float y, float z ) {
		multiply( 1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z );
	}

	/**
     * Rotates by the unit quaternion (x, y, z, w).
     */
	public void rotateQuaternion( float x, float y, float z, float w ) {
		multiply(
				1 - 2 * ( y * y + z * z ), 2 * ( x * y - z * w ), 2 * ( x * z + y * w ), 0,
				2 * ( x * y + z * w ), 1 - 2 * ( x * x + z * z ), 2 * ( y * z - x * w ), 0,
				2 * ( x * z - y * w ), 2 * ( y * z + x * w ), 1 - 2 * ( x * x + y * y ), 0 );
	}

	public void scale( float x, float y, float z ) {
		multiply( x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0 );
	}

	/**
     * Draws the figure with the bone's transform, then leaves the layout on the camera again.
     */
	public void restore() {
		if ( figure == null ) return;
		trans.m00 = ( int ) ( m[0] * 4096.0f );
		trans.m01 = ( int ) ( m[1] * 4096.0f );
		trans.m02 = ( int ) ( m[2] * 4096.0f );
		trans.m03 = ( int ) m[3];
		trans.m10 = ( int ) ( m[4] * 4096.0f );
		trans.m11 = ( int ) ( m[5] * 4096.0f );
		trans.m12 = ( int ) ( m[6] * 4096.0f );
		trans.m13 = ( int ) m[7];
		trans.m20 = ( int ) ( m[8] * 4096.0f );
		trans.m21 = ( int ) ( m[9] * 4096.0f );
		trans.m22 = ( int ) ( m[10] * 4096.0f );
		trans.m23 = ( int ) m[11];
		FigureLayout layout = Scene3D.getLayout();
		layout.setAffineTrans( trans );
		Scene3D.getGraphics3D().renderFigure( figure, 0, 0, layout, effect );
		layout.setAffineTrans( Scene3D.getAffineTrans() );
	}

	/**
     * m = m * b in place, where b is the three rows of four given and a fourth row of 0 0 0 1.
     */
	private void multiply( float b00, float b01, float b02, float b03,
			float b10, float b11, float b12, float b13, float b20, float b21, float b22, float b23 ) {
		for ( int i = 0; i < 12; i += 4 ) {
			float x = m[i], y = m[i + 1], z = m[i + 2];
			m[i] = x * b00 + y * b10 + z * b20;
			m[i + 1] = x * b01 + y * b11 + z * b21;
			m[i + 2] = x * b02 + y * b12 + z * b22;
			m[i + 3] += x * b03 + y * b13 + z * b23;
		}
	}
}
