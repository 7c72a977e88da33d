/*
 * Returns the user-visible Android release string from Build.VERSION.RELEASE, or null if the
 * object cannot be created; the constructor's activity is unused.
 */
package de.cyrazo.nativeExtensions.system;

import android.app.Activity;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetVersionFunction  implements FREFunction 
{
	public GetVersionFunction(Activity activity) 
	{
	}
	
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREObject responseObject = null;
		
		try 
		{
			responseObject = FREObject.newObject( Build.VERSION.RELEASE );
		} 
		catch (Exception e) 
		{
		}
		
		return responseObject;
	}
}
