/*
 * Maps the eight names the runtime calls to their function objects, giving each the context's
 * activity.
 */
package de.cyrazo.nativeExtensions.system;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class NativeExtensionContext extends FREContext 
{
	
	/**
	 * Nothing is held that needs freeing.
	 */
	@Override
	public void dispose() 
	{
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// A new map is built on each call; the keys are the strings the runtime side passes when
		// invoking a function.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		try
		{
			// If a constructor throws, the entries added before it stay in the returned map and
			// the rest are missing.
			functionMap.put( "isInstalled", new IsInstalledFunction( this.getActivity() ) );
			functionMap.put( "startApplication", new StartApplicationFunction( this.getActivity() ) );
		
			functionMap.put( "getShortVersion", new GetShortVersionFunction( this.getActivity() ) );
			functionMap.put( "getVersion", new GetVersionFunction( this.getActivity() ) );
			
			functionMap.put( "getDeviceName", new GetDeviceNameFunction( this.getActivity() ) );
			functionMap.put( "getDeviceId", new GetDeviceIdFunction( this.getActivity() ) );
			
			functionMap.put( "encryptByteArray", new EncryptByteArrayFunction( this.getActivity() ) );
			functionMap.put( "decryptByteArray", new DecryptByteArrayFunction( this.getActivity() ) );
		}
		catch( Exception ex )
		{
		}
		
		return functionMap;
	}
}
