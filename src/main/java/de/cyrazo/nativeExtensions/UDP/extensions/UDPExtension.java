/*
 * Entry point for the UDP extension. createContext returns a new UDPExtensionContext for any type
 * string, and initialize logs only while the static OUTPUT_DEBUG flag is true.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UDPExtension implements FREExtension {

	public static boolean OUTPUT_DEBUG = false;

	@Override
	public FREContext createContext(String contextType) {
		return new UDPExtensionContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
		if ( OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "UDPExtension initialized.");
	}

}
