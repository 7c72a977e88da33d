package sdt.barcode.android;

import android.graphics.YuvImage;

import java.util.List;

/**
 * Notified with the results (BarcodeReaderResult) of each frame in which codes were read.
 */
public interface OnRecognitionListener
{
	/**
	 * Called only for frames in which at least one code was read.
	 */
	void onRecognitionResults( List results, YuvImage frame );
}
