/*
 * Context for the network-info extension. Each getFunctions call builds a new map that binds
 * isSupported and isInternetReachable to new function objects, and dispose does nothing.
 */
package de.cyrazo.nativeextensions.networkinfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class NativeExtensionContext extends FREContext 
{
	
	@Override
	public void dispose() 
	{
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put( "isSupported", new IsSupportedFunction() );
		functionMap.put( "isInternetReachable", new IsInternetReachableFunction() );
		
		return functionMap;
	}
}
