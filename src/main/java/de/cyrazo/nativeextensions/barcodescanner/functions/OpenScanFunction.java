/*
 * Handles the "openScanDialog" call by launching the scanner activity and returning null at once;
 * the scanned code arrives later as a status event.
 */
package de.cyrazo.nativeextensions.barcodescanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import de.cyrazo.nativeextensions.barcodescanner.SDTBRCExtension;
import de.cyrazo.nativeextensions.barcodescanner.SDTBRCExtensionContext;

public class OpenScanFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "OpenScanFunction.call()");
        // Throws ClassCastException if called with any other context type.
        SDTBRCExtensionContext ctx = (SDTBRCExtensionContext) context;
    	ctx.startBarcodeScannerActivity();
        return null;
    }

}
