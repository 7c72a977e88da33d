/*
 * Reports to AIR whether the device has a camera feature and logs each call through
 * SDTBRCExtension.log. If the query or creating the boolean throws, the error is logged and null
 * is returned instead of false.
 */
package de.cyrazo.nativeextensions.barcodescanner.functions;

import android.content.pm.PackageManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import de.cyrazo.nativeextensions.barcodescanner.SDTBRCExtension;

public class IsSupportedFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "IsSupportedFunction.call()");
        try {
            // The scanner needs a camera to read from.
            boolean camera = context.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            return FREObject.newObject(camera);
        } catch (Exception e) {
            SDTBRCExtension.log(SDTBRCExtension.LOG_ERROR, "IsSupportedFunction failed: " + e.getMessage());
        }
        return null;
    }

}
