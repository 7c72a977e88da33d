/*
 * Returns the context's lastErrorMessage, which every failing UDP function overwrites, as an AIR
 * string. If that object cannot be created on this thread, it prints the trace and returns null.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class UDPGetLastErrorFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return FREObject.newObject( ((UDPExtensionContext)context).lastErrorMessage );
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return null;
	}

}
