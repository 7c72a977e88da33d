/*
 * Builds an ACTION_SEND e-mail from four string arguments: recipient, subject, body and attachment
 * path. It opens a system chooser titled with the subject and returns null. Failures go to
 * lastErrorMessage and an error event.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class createEMailFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try
		{
			String to = args[0].getAsString();
			String subject = args[1].getAsString();
			String body = args[2].getAsString();
			String attachment = args[3].getAsString();

			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("message/rfc822");
			// EXTRA_EMAIL expects an array of addresses, so the one recipient is wrapped in a
			// single-element array.
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			email.putExtra(Intent.EXTRA_TEXT, body);
			// An empty path sends the e-mail without an attachment.
			if ( attachment != null && attachment.length() > 0 )
				email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachment)));
			// The activity starts the chooser, and the mail intent travels inside it as
			// EXTRA_INTENT.
			context.getActivity().startActivity(Intent.createChooser(email, subject));
		}
		catch ( Exception e )
		{
			((UDPExtensionContext)context).lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "Exception");
			Log.e("IPCamNativeAndroid", "createEMailFunction Exception "+e.getMessage() );
		}
		return null;
	}

}
