/*
 * Context with a single function, getInbox, served by GetInboxFunction. getFunctions builds a new
 * map on each call, and dispose does nothing.
 */
package com.midedor.nativeExtensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationExtensionContext extends FREContext
{
	@Override
	public void dispose()
	{
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("getInbox", new GetInboxFunction());
		return functionMap;
	}
}
