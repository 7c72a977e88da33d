/*
 * Entry point that AIR loads for the push inbox. initialize only logs, and every createContext
 * call returns a new PushNotificationExtensionContext whatever type string it is given.
 */
package com.midedor.nativeExtensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PushNotificationExtension implements FREExtension
{
	@Override
	public FREContext createContext( String contextType )
	{
		return new PushNotificationExtensionContext();
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void initialize()
	{
		Log.d("INBOX", "PushNotificationExtension initialized");
	}
}
