/*
 * Stand-in for JNIWrapper (see Parameter): where a library is looked for; Library.load(LibraryLoader)
 * uses the default search path.
 */
package com.jniwrapper;

public interface LibraryLoader {
}
