/*
 * Sends a ByteArray to a host and port on a ThreadSend and returns null right away. Replies come
 * back as send events carrying a sequence number for getLastPacketReceived. bytesOf is shared with
 * the broadcast function to copy an AIR ByteArray into a Java array.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UDPSendFunction implements FREFunction {

	/**
	 * Messaged by ThreadSend with arg1 = the sequence number of each reply received.
	 */
	public static Handler mMainHandler;

	static byte[] bytesOf(FREObject object) throws Exception {
		FREByteArray byteArray = (FREByteArray) object;
		byteArray.acquire();
		// The array is sized from getLength, and getBytes is read only between acquire and
		// release.
		byte[] data = new byte[(int) byteArray.getLength()];
		byteArray.getBytes().get(data);
		byteArray.release();
		return data;
	}

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try
		{
			String host = args[0].getAsString();
			int port = args[1].getAsInt();
			byte[] data = bytesOf(args[2]);
			int useOpenedSocketOnPort = args[3].getAsInt();

			// Each call replaces the static handler, which dispatches "send" events on the main
			// thread.
			mMainHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					context.dispatchStatusEventAsync("send", String.valueOf(msg.arg1));
				}
			};
			// Passes null as the last argument, where the broadcast function passes its computed
			// broadcast address.
			new ThreadSend(context, port, useOpenedSocketOnPort, host, data, null).start();
		}
		catch ( Exception e )
		{
			((UDPExtensionContext)context).lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "Exception");
			Log.e("IPCamNativeAndroid", "UDPSendFunction Exception "+e.getMessage() );
		}
		return null;
	}

}
