package sdt.barcode.android;

import android.content.Context;

/**
 * Provide functions to generate QR-code bitmap matrix
 * 
 */
public class BarcodeGeneratorQR {
	private byte[] matrix = null;
	private int width = 0;
	private int height = 0;

	static {
		System.loadLibrary("jsdtbarcode-arm");
	}

	/**
	 * Fills matrix, width and height on the native side; the return value is passed back to the
	 * caller as is.
	 */
	private native int generateFromString(String str, int correctionLevel, int maskPixel);

	public int getHeight() {
		return this.height;
	}

	public byte[] getMatrix() {
		return matrix;
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * Generates a QR-code bitmap matrix by provided parameters.
	 * 
	 */
	public int generate(String str, int correctionLevel, int maskPixel) {
		return generateFromString(str, correctionLevel, maskPixel);
	}

	/**
	 * QR-code generator constructor.
	 * 
	 */
	public BarcodeGeneratorQR(Context context, String SDTLicense) {
	}
}
