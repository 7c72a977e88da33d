/*
 * Returns the device model from Build.MODEL as a string, or null if wrapping it in a runtime
 * object throws; the activity passed to the constructor is ignored.
 */
package de.cyrazo.nativeExtensions.system;

import android.app.Activity;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetDeviceNameFunction  implements FREFunction 
{
	public GetDeviceNameFunction(Activity activity) 
	{
	}
	
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREObject responseObject = null;
		
		try 
		{
			responseObject = FREObject.newObject( Build.MODEL );
		} 
		catch (Exception e) 
		{
		}
		
		return responseObject;
	}
}
