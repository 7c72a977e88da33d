/*
 * Tells ActionScript, as an FREObject boolean, whether the device has an active network that is
 * connected.
 */
package de.cyrazo.nativeextensions.networkinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsInternetReachableFunction implements FREFunction {

    @Override
    public FREObject call( FREContext ctx, FREObject[] arg1 )
    {
        FREObject status = null;
        try {
            // A missing activity, or getActiveNetworkInfo returning null when no network is
            // active, throws here and is caught, so both cases report false.
            ConnectivityManager cm = (ConnectivityManager) ctx.getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo.isConnected()) {
                status = FREObject.newObject(true);
            }
        } catch (Exception e) {
            Log.i("SystemExtension", "cannot detect network connection state");
        }
        // Reached both when the network is not connected and after any failure. If even the false
        // object cannot be built, null is returned.
        if (status == null) {
            try {
                status = FREObject.newObject(false);
            } catch (Exception e) {}
        }
        return status;
    }

}
