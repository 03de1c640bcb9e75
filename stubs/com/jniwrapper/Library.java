/*
 * Stand-in for JNIWrapper (see Parameter): a native library, loaded by name through JNA. When
 * the library is not there, load throws LibraryNotFoundException.
 */
package com.jniwrapper;

import java.io.File;

import com.sun.jna.NativeLibrary;

public class Library {

	private final String name;
	private NativeLibrary library;

	public Library(String name) {
		this.name = name;
	}

	/** The calling convention matters on 32-bit Windows only, and is ignored here. */
	public Library(String name, byte callingConvention) {
		this(name);
	}

	public void load() {
		load(name);
	}

	public void load(File directory) {
		load(new File(directory, System.mapLibraryName(name)).getAbsolutePath());
	}

	public void load(LibraryLoader libraryLoader) {
		load();
	}

	public void load(ClassLoader classLoader) {
		load();
	}

	private void load(String nameOrPath) {
		try {
			library = NativeLibrary.getInstance(nameOrPath);
		} catch (UnsatisfiedLinkError e) {
			throw new LibraryNotFoundException("library " + name + " not found: " + e.getMessage());
		}
	}

	public void unload() {
		if (library != null) {
			library.close();
			library = null;
		}
	}

	public boolean isLoaded() {
		return library != null;
	}

	public Function getFunction(String functionName) {
		if (library == null) {
			throw new LibraryNotFoundException("library " + name + " not loaded");
		}
		try {
			return new Function(library.getFunction(functionName));
		} catch (UnsatisfiedLinkError e) {
			throw new NoSuchFunctionException(functionName + " not found in " + name);
		}
	}
}
