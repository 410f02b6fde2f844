/** The person area's tests draw and decode real pictures (head upload, clipping). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.ixdemex.person;

import org.robolectric.annotation.GraphicsMode;
