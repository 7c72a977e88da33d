/*
 * Decrypts bytes for the runtime. The first argument's bytes are decrypted with the key stored
 * under the name in the second argument, and the plain bytes come back as a new byte array.
 */
package de.cyrazo.nativeExtensions.system;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class DecryptByteArrayFunction implements FREFunction 
{
	public DecryptByteArrayFunction(Activity activity) 
	{
	}
	
	public FREObject call(FREContext context, FREObject[] args) 
	{
		if( NativeExtensionHandler.OUTPUT_DEBUG )
		{
			Log.i( "TVSatNativeExtension", "Extension initializing." );
		}
		
		FREObject responseObject = null;
		
		try
		{
			// With fewer than two arguments nothing is built, so the call returns Java null.
			if( args == null || args.length < 2 )
			{
			}
			else
			{
				byte[] input = KeyStoreAccess.ByteArrayToBytes( (FREByteArray) args[ 0 ] );
				String name = args[ 1 ].getAsString();
				
				KeyStoreAccess access = new KeyStoreAccess( context.getActivity(), name );
				// decrypt returns null when there is no key or the cipher fails, and
				// BytesToByteArray passes that null straight through.
				responseObject = KeyStoreAccess.BytesToByteArray( access.decrypt( input ) );
			}
		} 
		catch (Exception e) 
		{
			Log.i( "TVSatNativeExtension", "StrictMode not enabled." );
			
			try 
			{
				// Any thrown error, such as a first argument that is not a byte array, is answered
				// with a null-string object instead of propagating.
				responseObject = FREObject.newObject( (String) null );
			} 
			catch (Exception e1) 
			{
				if( NativeExtensionHandler.OUTPUT_DEBUG )
				{
					Log.i( "TVSatNativeExtension", "Extension initialized." );
				}
			}
		}
		
		return responseObject;
	}
}
