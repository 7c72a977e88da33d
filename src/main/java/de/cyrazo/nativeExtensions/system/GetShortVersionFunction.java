/*
 * Returns the platform API level as a decimal string, so SDK_INT 21 comes back as "21", or null if
 * creating the object throws.
 */
package de.cyrazo.nativeExtensions.system;

import android.app.Activity;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetShortVersionFunction  implements FREFunction 
{
	public GetShortVersionFunction(Activity activity) 
	{
	}
	
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREObject responseObject = null;
		
		try 
		{
			responseObject = FREObject.newObject( String.valueOf( Build.VERSION.SDK_INT ) );
		} 
		catch (Exception e) 
		{
		}
		
		return responseObject;
	}
}
