/*
 * Bridge context that exposes the scan functions to ActionScript and launches SDTBRCActivity from
 * the current host activity. OpenScanFunction calls startBarcodeScannerActivity, and the scan
 * result comes back later as a status event through SDTBRCExtension, not as a return value.
 */
package de.cyrazo.nativeextensions.barcodescanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import de.cyrazo.nativeextensions.barcodescanner.functions.IsSupportedFunction;
import de.cyrazo.nativeextensions.barcodescanner.functions.OpenScanFunction;

import java.util.HashMap;
import java.util.Map;

public class SDTBRCExtensionContext extends FREContext {

    public SDTBRCExtensionContext() {}
    @Override
    public void dispose() {
        SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "SDTBRCExtensionContext disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A new map with new function objects is built on each call; its keys are the names
        // ActionScript uses to invoke them.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("isSupported", new IsSupportedFunction());
        functionMap.put("openScanDialog", new OpenScanFunction());
        return functionMap;
    }
    
    public void startBarcodeScannerActivity() {
    	Activity act = this.getActivity();
    	if (act != null) {
    		// Start failures are logged and swallowed, so the ActionScript caller gets no error
    		// and simply never receives a status event.
    		try {
    			Intent i = new Intent(act.getApplicationContext(), SDTBRCActivity.class);
    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			act.startActivity(i);
    			SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "SDTBRCActivity started by SDTBRCExtensionContext.showScannerActivity().");
    		} catch (ActivityNotFoundException e) {
    			SDTBRCExtension.log(SDTBRCExtension.LOG_ERROR, "SDTBRCExtensionContext ActivityNotFoundException: SDTBRCActivity.");
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    			SDTBRCExtension.log(SDTBRCExtension.LOG_ERROR, "SDTBRCExtensionContext Cannot start SDTBRCActivity.");
    		}
    	} else {
    		// With no current activity nothing is started and only a warning is logged.
    		SDTBRCExtension.log(SDTBRCExtension.LOG_WARNING, "SDTBRCExtensionContext.showScannerActivity() failed: no current Activity");
    	}
    }
}
