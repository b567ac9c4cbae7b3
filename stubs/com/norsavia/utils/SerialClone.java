// Working replacement, written for this project, of the maker's deep-copy helper (their library
// can't be had): a copy through Java serialization.
package com.norsavia.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class SerialClone {
	private SerialClone() {
	}

	/** A deep copy of obj; an object that can't be serialized throws IllegalArgumentException. */
	public static Object clone(Serializable obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (IOException ex) {
			throw new IllegalArgumentException("Cannot copy " + obj.getClass().getName(), ex);
		}
		try (GriffinObjectInputStream in = new GriffinObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			throw new IllegalArgumentException("Cannot copy " + obj.getClass().getName(), ex);
		}
	}
}
