/*
 * Holds the options for one activity scan. The id defaults to the creation time in milliseconds,
 * and it is the value BarcodeScanActivity matches to find this request.
 */
package sdt.barcode.android;

import android.view.View;

public class ScanRequest
{
	public String licenseKey = "";

	public long id = System.currentTimeMillis();

	public View view = null;
	public OnBarcodeScanActivityRecognitionListener listener = null;
	public boolean showActiveArea = false;
	public boolean flashlightEnabled = false;
	public int barcodeTypes = ( BarcodeReader.SDTBARCODE_ALL_1D | BarcodeReader.SDTBARCODE_ALL_2D );
}
