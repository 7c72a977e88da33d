/*
 * Closes one socket held in the context and drops it from the map; the port comes from the first
 * argument. The socket is looked up and removed under the bare port string, such as "5000", with
 * the context locked for each map access. A failure while closing stores its message and raises an
 * "error" status event. Argument errors are only printed, and null is returned in every case.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.net.DatagramSocket;

public class UDPCloseFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try
		{
			int port = args[0].getAsInt();
			
			DatagramSocket socket;
			synchronized ( context )
			{
				socket = ((UDPExtensionContext)context).UDPSocket.get(""+port);
			}
			if ( socket != null )
			{
				try
				{
					if ( socket.isConnected() )
					{						
						socket.disconnect();	
					}
					socket.close();
					synchronized ( context )
					{
						((UDPExtensionContext)context).UDPSocket.remove( ""+port );
					}
					if ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "UDPCloseFunction port "+port+" closed.");
				} catch ( Exception e )
				{
					((UDPExtensionContext)context).lastErrorMessage = e.getMessage();
					context.dispatchStatusEventAsync("error", "Exception");
					Log.e("IPCamNativeAndroid", "UDPCloseFunction Exception "+e.getMessage() );
				}
			}
		} 
		catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}

}
