// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): only what the extensions call.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
	public FRETypeMismatchException(String message) {
		super(message);
	}
}
