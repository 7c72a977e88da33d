/*
 * Reports whether a package is installed. The first argument is taken as a package name and looked
 * up through the package manager of the activity kept since construction. A found package yields
 * true, and a failed lookup yields false.
 */
package de.cyrazo.nativeExtensions.system;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsInstalledFunction  implements FREFunction 
{
	/**
	 * Set once in the constructor; lookups use it instead of the call's context.
	 */
	private Activity _activity = null;
	
	public IsInstalledFunction(Activity activity) 
	{
		_activity = activity;
	}
	
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		if( NativeExtensionHandler.OUTPUT_DEBUG )
		{
			Log.i( "TVSatNativeExtension", "Extension initializing." );
		}
		
		FREObject responseObject = null;
		
		try 
		{
			// A call with no arguments returns Java null rather than false.
			if( passedArgs == null || passedArgs.length == 0 )
				return( responseObject );
			
			String applicationID = passedArgs[ 0 ].getAsString();
			
			// Throws if the package is not installed, which leads to the false result below.
			PackageInfo pInfo = _activity.getPackageManager().getPackageInfo( applicationID, 0 );
			
			if( pInfo.packageName != "" )
				return( FREObject.newObject( true ) );
		} 
		catch (Exception e) 
		{
			Log.i( "TVSatNativeExtension", "StrictMode not enabled." );
		}
		
		try 
		{
			// Reached whenever the lookup did not return true; if creating false itself throws,
			// null is returned.
			responseObject = FREObject.newObject( false );
		} 
		catch (Exception e) 
		{
			if( NativeExtensionHandler.OUTPUT_DEBUG )
			{
				Log.i( "TVSatNativeExtension", "Extension initialized." );
			}
		}
		
		return responseObject;
	}
}
