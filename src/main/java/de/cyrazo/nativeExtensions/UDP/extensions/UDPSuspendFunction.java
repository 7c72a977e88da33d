/*
 * Registered as "suspend", it ignores its arguments and returns null without changing any state.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UDPSuspendFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) {
		return null;
	}

}
