package de.cyrazo.nativeExtensions.UDP.extensions;

import android.net.DhcpInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.net.InetAddress;

/**
 * Arguments: port, the ByteArray payload, and useOpenedSocketOnPort.
 */
public class UDPBroadcastFunction implements FREFunction {

	/**
	 * Messaged by ThreadSend with arg1 = the sequence number of each reply to a broadcast.
	 */
	public static Handler mMainHandler;

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try
		{
			int port = args[0].getAsInt();
			byte[] data = UDPSendFunction.bytesOf(args[1]);
			int useOpenedSocketOnPort = args[2].getAsInt();

			// The Wi-Fi address with every host bit set; as in WifiInfo, the first octet is the
			// low byte.
			DhcpInfo dhcp = ((UDPExtensionContext)context).wm.getDhcpInfo();
			// Example: address 0x0100007f with mask 0x000000ff gives 0x7f | 0xffffff00 =
			// 0xffffff7f, which reads back low byte first as 127.255.255.255.
			int broadcast = ( dhcp.ipAddress & dhcp.netmask ) | ~dhcp.netmask;
			byte[] quads = new byte[4];
			for ( int k = 0; k < 4; k++ )
				quads[k] = (byte) ( ( broadcast >> ( k * 8 ) ) & 255 );
			InetAddress broadcastAddr = InetAddress.getByAddress(quads);

			// The static handler is replaced on each call, so replies are reported on the context
			// of the latest broadcast.
			mMainHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					context.dispatchStatusEventAsync("broadcast", String.valueOf(msg.arg1));
				}
			};
			// Sent from a new thread; the call returns null at once.
			new ThreadSend(context, port, useOpenedSocketOnPort, broadcastAddr.getHostAddress(), data, broadcastAddr).start();
		}
		catch ( Exception e )
		{
			((UDPExtensionContext)context).lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "Exception");
			Log.e("IPCamNativeAndroid", "UDPBroadcastFunction Exception "+e.getMessage() );
		}
		return null;
	}

}
