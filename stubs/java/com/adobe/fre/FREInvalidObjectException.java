// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): only what the extensions call.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
	public FREInvalidObjectException(String message) {
		super(message);
	}
}
