/*
 * Returns the device's ANDROID_ID secure setting as a string, read through the current activity's
 * content resolver; any failure yields null.
 */
package de.cyrazo.nativeExtensions.system;

import android.app.Activity;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetDeviceIdFunction  implements FREFunction 
{
	public GetDeviceIdFunction(Activity activity) 
	{
	}
	
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREObject responseObject = null;
		
		try 
		{
			// The setting is read again on every call; nothing is cached.
			String myId = Settings.Secure.getString( context.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID );
			responseObject = FREObject.newObject( myId );
		} 
		catch ( Exception e ) 
		{
		}
		
		return responseObject;
	}
}
