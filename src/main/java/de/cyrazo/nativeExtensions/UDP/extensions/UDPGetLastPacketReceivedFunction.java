/*
 * Hands one received datagram to AIR as a new ByteArray, looked up by the sequence number that a
 * listen, send or broadcast event carried. A number that is unknown or already fetched gives null.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.util.Log;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.net.DatagramPacket;

public class UDPGetLastPacketReceivedFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREByteArray out = null;
		try
		{
			// The map is keyed by the number as text, so 3 is looked up as "3".
			int seqno = args[0].getAsInt();
			DatagramPacket packet;
			synchronized ( context )
			{
				// Taken out of the map, so each packet is handed out once.
				packet = ((UDPExtensionContext)context).getLastPacketReceived().remove(String.valueOf(seqno));
			}
			if ( packet != null )
			{
				out = FREByteArray.newByteArray();
				// Setting the length before acquire sizes the array to the datagram. Only
				// getLength bytes from getOffset are copied, because the packet's buffer can be
				// longer than what arrived.
				out.setProperty("length", FREObject.newObject(packet.getLength()));
				out.acquire();
				out.getBytes().put(packet.getData(), packet.getOffset(), packet.getLength());
				out.release();
			}
		}
		catch ( Exception e )
		{
			((UDPExtensionContext)context).lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "Exception");
			Log.e("IPCamNativeAndroid", "UDPGetLastPacketReceivedFunction Exception "+e.getMessage() );
		}
		return out;
	}

}
