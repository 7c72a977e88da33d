/*
 * Works like the decrypt function in reverse: it encrypts the first argument's bytes with the key
 * named by the second argument and returns the cipher bytes as a byte array. If the store has no
 * key under that name, KeyStoreAccess creates and saves one first.
 */
package de.cyrazo.nativeExtensions.system;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class EncryptByteArrayFunction implements FREFunction 
{
	public EncryptByteArrayFunction(Activity activity) 
	{
	}
	
	public FREObject call(FREContext context, FREObject[] args) 
	{
		if( NativeExtensionHandler.OUTPUT_DEBUG )
			Log.i( "SystemExtension", "encodeString" );
		
		FREObject responseObject = null;
		
		try
		{
			if( args == null || args.length < 2 )
			{
				// Unlike decrypt, too few arguments return a null-string object rather than Java
				// null.
				responseObject = FREObject.newObject( (String) null );
			}
			else
			{
				byte[] input = KeyStoreAccess.ByteArrayToBytes( (FREByteArray) args[ 0 ] );
				String name = args[ 1 ].getAsString();
				
				KeyStoreAccess access = new KeyStoreAccess( context.getActivity(), name );
				// A null result from encrypt, from a missing key or a cipher failure, becomes a
				// null return here.
				responseObject = KeyStoreAccess.BytesToByteArray( access.encrypt( input ) );
			}
		} 
		catch (Exception e) 
		{
			Log.i( "TVSatNativeExtension", "StrictMode not enabled." );
			
			try 
			{
				responseObject = FREObject.newObject( (String) null );
			} 
			catch (Exception e1) 
			{
				if( NativeExtensionHandler.OUTPUT_DEBUG )
				{
					Log.i( "TVSatNativeExtension", "Extension initialized." );
				}
				// If even the null-string object cannot be built, the caller gets Java null.
				responseObject = null;
			}
		}
		
		return responseObject;
	}
}
