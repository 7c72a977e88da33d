/*
 * Answers isSupported with whether the package manager reports the Wi-Fi system feature. On
 * failure it records the error, dispatches an error event and returns null rather than false.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UDPSupportedFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject out = null;
		try
		{
			boolean wifi = context.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
			out = FREObject.newObject( wifi );
		}
		catch ( Exception e )
		{
			((UDPExtensionContext)context).lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "Exception");
			Log.e("IPCamNativeAndroid", "UDPSupportedFunction Exception "+e.getMessage() );
		}
		return out;
	}

}
