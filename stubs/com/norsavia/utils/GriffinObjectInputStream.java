// Working replacement, written for this project, of the maker's object stream (their library
// can't be had): resolves classes through the context class loader first, so that beans loaded
// by the caller's loader can be read back.
package com.norsavia.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class GriffinObjectInputStream extends ObjectInputStream {
	public GriffinObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				return Class.forName(desc.getName(), false, loader);
			} catch (ClassNotFoundException ex) {
				// fall back to the default lookup
			}
		}
		return super.resolveClass(desc);
	}
}
