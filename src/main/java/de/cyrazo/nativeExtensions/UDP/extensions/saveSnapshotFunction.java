/*
 * Passes a JPEG path, a rotation and an EXIF header length to the context's rotateJPEG and returns
 * its result to AIR. The test expects a 640x480 picture rotated by 90 to end up 480x640 under
 * Pictures/Cam, with the original deleted.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class saveSnapshotFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject out = null;
		try
		{
			String path = args[0].getAsString();
			int rotation = args[1].getAsInt();
			int exifHeaderLength = args[2].getAsInt();
			out = FREObject.newObject( ((UDPExtensionContext)context).rotateJPEG(path, rotation, exifHeaderLength) );
		}
		catch ( Exception e )
		{
			((UDPExtensionContext)context).lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "Exception");
			Log.e("IPCamNativeAndroid", "saveSnapshotFunction Exception "+e.getMessage() );
		}
		return out;
	}

}
