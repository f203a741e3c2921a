/*
 * Stand-in for the handset's micro3d renderer API, which no registry serves: a texture read from
 * a named resource. The renderer is not rebuilt, so the image is not decoded; a missing resource
 * throws IOException as the handset's does.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Texture {

	public Texture( String name, boolean isForModel ) throws IOException {
		InputStream in = Texture.class.getResourceAsStream( name );
		if ( in == null ) throw new IOException( name );
		in.close();
	}
}
