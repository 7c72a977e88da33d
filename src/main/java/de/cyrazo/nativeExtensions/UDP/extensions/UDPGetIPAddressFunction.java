/*
 * Returns the device's Wi-Fi IPv4 address as dotted text, read from the WifiManager that initMe
 * stored in the context. On failure it records the message, dispatches an error event and returns
 * null.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UDPGetIPAddressFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject out = null;
		try
		{
			synchronized ( context )
			{
				// WifiInfo gives the IPv4 address with its first octet in the low byte.
				int ip = ((UDPExtensionContext)context).wm.getConnectionInfo().getIpAddress();
				// The & 255 keeps each octet within 0..255 even when the sign bit makes ip
				// negative. For example, 0x0100007f gives 127, 0, 0 and 1, so the result is
				// 127.0.0.1.
				String address = (ip & 255) + "." + ((ip >> 8) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 24) & 255);
				Log.i("IPCamNativeAndroid", "Device IP address: "+address );
				out = FREObject.newObject( address );
			}
		}
		catch ( Exception e )
		{
			((UDPExtensionContext)context).lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "Exception");
			Log.e("IPCamNativeAndroid", "UDPGetIPAddressFunction Exception "+e.getMessage() );
		}
		return out;
	}

}
