/*
 * Stand-in for the handset's micro3d renderer API, which no registry serves: a figure read from a
 * named resource. The renderer is not rebuilt, so the model is not parsed; a missing resource
 * throws IOException as the handset's does.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Figure {

	public Figure( String name ) throws IOException {
		InputStream in = Figure.class.getResourceAsStream( name );
		if ( in == null ) throw new IOException( name );
		in.close();
	}
}
