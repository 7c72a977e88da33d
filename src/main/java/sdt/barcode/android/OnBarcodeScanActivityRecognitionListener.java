package sdt.barcode.android;

import android.graphics.YuvImage;

import java.util.List;

/**
 * Asked by BarcodeScanActivity before it returns results: false keeps the screen scanning.
 */
public interface OnBarcodeScanActivityRecognitionListener
{
	/**
	 * Return true to let the activity hand these results back.
	 */
	boolean onActivityRecognitionResults( List results, YuvImage frame );
}
