/*
 * Serves as the runtime's entry point. Every context type gets a fresh NativeExtensionContext, and
 * the static debug flag gates the extra logging in the function classes.
 */
package de.cyrazo.nativeExtensions.system;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class NativeExtensionHandler implements FREExtension 
{
	

	/**
	 * Public and mutable; while false, the debug-only log lines in this package are skipped.
	 */
	public static boolean OUTPUT_DEBUG = false;

	@Override
	public FREContext createContext(String contextType) 
	{
		return new NativeExtensionContext();
	}

	@Override
	public void dispose() 
	{
	}

	@Override
	public void initialize() 
	{
		if( OUTPUT_DEBUG )
			Log.i( "SystemExtension", "Extension initialized.." );
	}
}
