/*
 * Extension entry point that creates the bridge context, keeps it in a static field, and offers
 * static helpers to send a scan result back and to write gated logs. createContext stores each new
 * context in ctx, replacing any earlier one, and dispose clears it.
 */
package de.cyrazo.nativeextensions.barcodescanner;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SDTBRCExtension implements FREExtension {
    public final static int LOG_INFO = 0;
    public final static int LOG_WARNING = 1;
    public final static int LOG_ERROR = 2;
    public static boolean OUTPUT_DEBUG = false;
    public static String DEBUG_TAG = "SDTBRCExtension";
    public static SDTBRCExtensionContext ctx = null;
    @Override
    public FREContext createContext(String contextType) {
        log(LOG_INFO, "SDTBRCExtensionContext about to initialize.");
        SDTBRCExtensionContext c = new SDTBRCExtensionContext();
        SDTBRCExtension.ctx = c;
        log(LOG_INFO, "SDTBRCExtensionContext initialized.");
        return c;
    }

    @Override
    public void dispose() {
        ctx = null;
        log(LOG_INFO, "SDTBRCExtension finished.");
    }

    @Override
    public void initialize() {
        log(LOG_INFO, "SDTBRCExtension initialized.");
    }

    public static void returnScannedValue(String codeString) {
        if (ctx != null) {
        	// The scanned text travels as the level of a "status" event. Nothing is sent before a
        	// context exists or after dispose. The context's dispose only logs and leaves ctx set,
        	// so later results are still dispatched.
        	ctx.dispatchStatusEventAsync("status", codeString);
        	ctx.dispose();
        }
    }
    
    public static void log(int lvl, String txt) {
        if (OUTPUT_DEBUG && txt != null) {
            switch(lvl) {
                // Unknown levels fall through to info, so lvl 7 is written with Log.i. Nothing is
                // written unless OUTPUT_DEBUG is true.
                default:
                case LOG_INFO:
                    Log.i(DEBUG_TAG, txt);
                    break;
                case LOG_WARNING:
                    Log.w(DEBUG_TAG, txt);
                    break;
                case LOG_ERROR:
                    Log.e(DEBUG_TAG, txt);
                    break;
            }
        }
    }
}
