// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): only what the extensions call.
// It keeps real bytes; setProperty("length", n) resizes them.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREByteArray extends FREObject {
	private byte[] bytes = new byte[0];
	private boolean acquired = false;

	protected FREByteArray() {
		super(null);
	}

	public static FREByteArray newByteArray() throws FREWrongThreadException {
		return new FREByteArray();
	}

	public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
		// This stub never checks the thread, unlike AIR, which throws FREWrongThreadException on a
		// wrong-thread call.
		acquired = true;
	}

	public void release() throws FREInvalidObjectException, FREWrongThreadException {
		acquired = false;
	}

	public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
		return bytes.length;
	}

	/** The bytes themselves, valid between acquire and release. */
	public ByteBuffer getBytes() throws FREInvalidObjectException, FREWrongThreadException {
		if (!acquired) {
			throw new FREInvalidObjectException("byte array not acquired");
		}
		return ByteBuffer.wrap(bytes);
	}

	public void setProperty(String name, FREObject value)
			throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!"length".equals(name)) {
			throw new FREInvalidObjectException("no property " + name);
		}
		bytes = Arrays.copyOf(bytes, value.getAsInt());
	}
}
