/*
 * Stores the system WifiManager, reached through the activity's application context, in the UDP
 * context. Without this call the Wi-Fi functions reach a null field, throw, and end in an error
 * event.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UDPInitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try
		{
			// Written under the context's lock, the same lock getIPAddress takes when it reads the
			// field.
			synchronized ( context )
			{
				// Read by getIPAddress, getSubnetMask and udpBroadcastIt.
				((UDPExtensionContext)context).wm = (WifiManager) context.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			}
			if ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "UDPInitFunction done.");
		}
		catch ( Exception e )
		{
			((UDPExtensionContext)context).lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "Exception");
			Log.e("IPCamNativeAndroid", "UDPInitFunction Exception "+e.getMessage() );
		}
		return null;
	}

}
