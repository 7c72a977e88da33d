/*
 * Starts a ThreadListenUDP with the raw arguments and returns null at once. Received datagrams
 * arrive later as listen events whose level is the sequence number to pass to
 * getLastPacketReceived.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UDPListenFunction implements FREFunction {

	/**
	 * Messaged by ThreadListenUDP with arg1 = the sequence number of each packet received.
	 */
	public static Handler mMainHandler;

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try
		{
			// Bound to the main looper, so dispatchStatusEventAsync runs on the main thread
			// instead of the listener thread. The static field keeps only the handler from the
			// latest call.
			mMainHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					context.dispatchStatusEventAsync("listen", String.valueOf(msg.arg1));
				}
			};
			new ThreadListenUDP(context, args).start();
		}
		catch ( Exception e )
		{
			((UDPExtensionContext)context).lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "Exception");
			Log.e("IPCamNativeAndroid", "UDPListenFunction Exception "+e.getMessage() );
		}
		return null;
	}

}
