/*
 * Activity that sets a layout and, when the UDP extension's debug flag is on, logs that it was
 * created; it holds no UDP logic itself.
 */
package de.cyrazo.nativeExtensions.UDP;

import air.de.cyrazo.my.cyrazo.R;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import de.cyrazo.nativeExtensions.UDP.extensions.UDPExtension;

public class UDPNativeAndroidActivity extends Activity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandable_chooser_row);
		
		if(UDPExtension.OUTPUT_DEBUG) Log.i("IPCamNativeAndroid", "UDPNativeAndroidActivity created.");
	}

}
