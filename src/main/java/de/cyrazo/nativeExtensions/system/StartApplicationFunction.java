/*
 * Launches another installed app by package name through the activity given at construction. It
 * returns true once the launch intent has been started and false when there is none or starting it
 * threw.
 */
package de.cyrazo.nativeExtensions.system;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class StartApplicationFunction  implements FREFunction 
{
	private Activity _activity = null;
	
	public StartApplicationFunction(Activity activity) 
	{
		_activity = activity;
	}
	
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		if( NativeExtensionHandler.OUTPUT_DEBUG )
		{
			Log.i( "SystemExtension", "startApplication" );
		}
		
		FREObject responseObject = null;
		
		try 
		{
			// With no argument the response is still null at this point, so AIR gets null instead
			// of false.
			if( passedArgs == null || passedArgs.length == 0 )
				return( responseObject );
			
			String applicationID = passedArgs[ 0 ].getAsString();
			
			// Null when the package is not installed or has no launcher activity.
			Intent launchIntent = _activity.getPackageManager().getLaunchIntentForPackage( applicationID );
			
			if( launchIntent != null )
			{
				_activity.startActivity( launchIntent );
				return( FREObject.newObject( true ) );
			}
		} 
		catch (Exception e) 
		{
			Log.i( "SystemExtension", "cannot start application" );
		}
		
		// Reached when there is no launch intent or the start threw. If creating false fails too,
		// null is returned.
		try 
		{
			responseObject = FREObject.newObject( false );
		} 
		catch (Exception e) 
		{
		}
		
		return responseObject;
	}
}
