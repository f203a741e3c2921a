/*
 * Keeps one static 3D context that the rest of the program shares. init must run first: it records
 * the screen size and creates the Graphics3D, a FigureLayout centred on screen with a perspective
 * range, an AffineTrans and the look-at vectors, all of which the other methods read. Drawing is
 * bracketed by bindTo and release. lookAt fills the shared AffineTrans, and transformVertices
 * projects points through that transform and the current fov, so it reflects the last lookAt or
 * any change made through getAffineTrans.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;

public final class Scene3D {

    private Scene3D() {
    }

    // =================================================================
    // ** member variables
    // =================================================================

    static private Texture[] textures;
    static private Graphics3D graphics3D;
    static private FigureLayout layout;
    static private AffineTrans affine;
    static private Vector3D eye;
    static private Vector3D target;
    static private Vector3D up;
    static private float baseFov = 45.0f;
    static private float fov;
    static private float aspect;
    static private int screenWidth;
    static private int screenHeight;

    // =================================================================
    // ** methods
    // =================================================================

    /**
     * Initialize the 3D graphics resources for a screen of the given size.
     */
    static public final void init( int reserved, int width, int height ) {
        new Hashtable();
        new Hashtable();
        new Group();

        graphics3D = new Graphics3D();
        // Four slots, so loadTexture and getTexture accept ids 0 to 3; any other id throws
        // ArrayIndexOutOfBoundsException.
        textures = new Texture[4];
        screenWidth = width;
        screenHeight = height;

        layout = new FigureLayout();
        layout.setCenter( screenWidth >> 1, screenHeight >> 1 );
        aspect = ( float ) screenWidth / screenHeight;
        fov = baseFov;
        // screenHeight / screenHeight is integer division and equals 1 for any nonzero height, so
        // a height of zero throws ArithmeticException here. At fov 45 on a 240 by 320 screen,
        // maxRange is 131072, rangeW is 98304 and rangeH is 131072.
        float maxRange = 131072.0f * ( screenHeight / screenHeight ) * fov / baseFov;
        int rangeW = ( int ) ( maxRange * aspect );
        int rangeH = ( int ) maxRange;
        layout.setPerspective( 32, 32767, rangeW, rangeH );

        affine = new AffineTrans();
        eye = new Vector3D();
        target = new Vector3D();
        up = new Vector3D();
    }

    /**
     * Load texture.
     */
    static public final void loadTexture( int id, int resourceId ) {
        try {
            String name = "/" + resourceId;
            // A resourceId of 7 gives the name "/7". An IOException is swallowed, which leaves the
            // slot at its previous value, or null if it was never loaded.
            Texture texture = new Texture( name, true );
            textures[id] = texture;
        } catch ( IOException e ) {
        }
    }

    /**
     * Returns the specified texture.
     */
    static public final Texture getTexture( int id ) {
        return textures[id];
    }

    /**
     * Returns the Graphics3D instance.
     */
    static public final Graphics3D getGraphics3D() {
        return graphics3D;
    }

    /**
     * Bind the 3D graphics context to the given Graphics instance.
     */
    static public final void bindTo( Object g ) {
        ( ( Graphics ) g ).setClip( 0, 0, screenWidth, screenHeight );
        // g must be a Graphics, or the cast throws ClassCastException.
        graphics3D.bind( ( Graphics ) g );
    }

    /**
     * Release the 3D graphics context from the given Graphics instance.
     */
    static public final void release( Object g ) {
        // Flushing first draws any queued 3D commands while the context is still bound.
        graphics3D.flush();
        graphics3D.release( ( Graphics ) g );
        // Restore the 2D clip region after releasing the 3D context.
        ( ( Graphics ) g ).setClip( 0, 0, screenWidth, screenHeight );
    }

    /**
     * Flush all pending 3D draw commands to the screen.
     */
    static public final void flush() {
        graphics3D.flush();
    }

    /**
     * Transform an array of vertex positions from local space into screen-space using the current affine transform and
     * projection.
     */
    static public final void transformVertices( float[] array ) {
        // AffineTrans rotation entries are 4096 fixed point and are converted to floats here,
        // while the translation entries m03, m13 and m23 are used as they are.
        float invFixed = 1.0f / 4096.0f;
        float m00 = affine.m00 * invFixed;
        float m01 = affine.m01 * invFixed;
        float m02 = affine.m02 * invFixed;
        float m03 = affine.m03;
        float m10 = affine.m10 * invFixed;
        float m11 = affine.m11 * invFixed;
        float m12 = affine.m12 * invFixed;
        float m13 = affine.m13;
        float m20 = affine.m20 * invFixed;
        float m21 = affine.m21 * invFixed;
        float m22 = affine.m22 * invFixed;
        float m23 = affine.m23;
        float fovScale = baseFov / fov;
        // Points have a stride of four: x, y and z are overwritten, and the fourth value is left
        // untouched.
        for ( int i = 0; i < array.length; i += 4 ) {
            float x = array[i + 0];
            float y = array[i + 1];
            float z = array[i + 2];
            float tx = m00 * x + m01 * y + m02 * z + m03;
            float ty = m10 * x + m11 * y + m12 * z + m13;
            float tz = m20 * x + m21 * y + m22 * z + m23;
            // screenWidth / aspect equals screenHeight, so both axes share one scale. On a 240 by
            // 320 screen at fov 45, tx 10 and tz 100 give 320 * 0.1 + 120 = 152. A tz of zero
            // gives an infinite or NaN coordinate.
            array[i + 0] = fovScale * ( screenWidth / aspect ) * tx / tz + ( screenWidth >> 1 );
            array[i + 1] = fovScale * ( screenHeight ) * ty / tz + ( screenHeight >> 1 );
            array[i + 2] = tz;
        }
    }

    /**
     * Return the 3D layout used for projection.
     */
    static public final FigureLayout getLayout() {
        return layout;
    }

    /**
     * Return the current affine transform used by the 3D pipeline.
     */
    static public final AffineTrans getAffineTrans() {
        return affine;
    }

    /**
     * Set up a look-at orientation matrix from eye position, target position and up vector.
     */
    static public final void lookAt( float eyeX, float eyeY, float eyeZ, float targetX, float targetY, float targetZ, float upX, float upY ) {
        float fDirX = targetX - eyeX;
        float fDirY = targetY - eyeY;
        float fDirZ = targetZ - eyeZ;
        // If eye equals target the length is zero and the direction becomes NaN.
        float invLength = 1.0f / ( float ) Math.sqrt( fDirX * fDirX + fDirY * fDirY + fDirZ * fDirZ );
        fDirX *= invLength;
        fDirY *= invLength;
        fDirZ *= invLength;
        float dirX = fDirX;
        float dirY = fDirY;
        float dirZ = fDirZ;
        float invDirLength = 1.0f / ( float ) Math.sqrt( dirX * dirX + dirY * dirY + dirZ * dirZ );
        dirX *= invDirLength;
        dirY *= invDirLength;
        dirZ *= invDirLength;
        eye.set( ( int ) ( eyeX ), ( int ) ( eyeY ), ( int ) ( eyeZ ) );
        // target receives the unit direction in 4096 fixed point, so a direction of (0, 0, 1)
        // becomes (0, 0, 4096).
        target.set( ( int ) ( dirX * 4096.0f ), ( int ) ( dirY * 4096.0f ), ( int ) ( dirZ * 4096.0f ) );
        // up is (0, upY * 4096, 0); for example, upY -1 gives (0, -4096, 0).
        up.set( 0, ( int ) ( upY * 4096.0f ), 0 );
        affine.lookAt( eye, target, up );
    }
}
