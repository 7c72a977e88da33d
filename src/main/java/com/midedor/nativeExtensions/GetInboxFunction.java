/*
 * Native function that builds the push-notification inbox from the application context and returns
 * its JSON array text to the caller as a string.
 */
package com.midedor.nativeExtensions;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetInboxFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;

		try {
			Context ctx = context.getActivity().getApplicationContext();
			// Constructing the inbox first moves any old file into app storage and then reads the
			// saved file, so each call shows the current saved entries.
			PushNotificationInbox pnInbox = new PushNotificationInbox(ctx);
			String data = pnInbox.toString();
			
			result = FREObject.newObject(data);
		} catch (FREWrongThreadException e) {
			Log.d("INBOX", "GetInboxFunction call: catch ex!");
		}

		return result;
	}
}
