/*
 * Answers the isSupported call with false in every case, or with null when the FREObject cannot be
 * built.
 */
package de.cyrazo.nativeextensions.networkinfo;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsSupportedFunction implements FREFunction {

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject status = null;
        // Logging here and below happens only when NativeExtensionHandler.OUTPUT_DEBUG is set.
        if (NativeExtensionHandler.OUTPUT_DEBUG) {
            Log.i("NatworkInfoNativeExtension", "Android Extension initializing.");
        }
        try {
            status = FREObject.newObject(false);
        } catch (Exception e) {
            if (NativeExtensionHandler.OUTPUT_DEBUG) {
                Log.i("NatworkInfoNativeExtension", "Extension initialized.");
            }
        }
        return status;
    }

}
