/*
 * Wraps a native barcode decoding engine and checks its license at decode time. The constructor
 * creates the native instance and a license service connector. readRGBBuffer and readRGBBufferInt
 * decode a frame natively and, when the read returns a positive count, either re-verify the
 * license natively or ask the license service again. A failed bind and onLicenseChecked both go to
 * retryLicenseCheck, which throttles a modal license dialog. Once that dialog is shown, blocked
 * makes both read methods return 0 without decoding. The license counters and state are static, so
 * every reader in the process shares them.
 */
package sdt.barcode.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import sdt.barcode.android.licensing.LicenseServiceConnector;

/**
 * The main barcode reader engine class.
 *
 */

public class BarcodeReader {
	/**
	 * Type flags are single bits, so sets of types are built with |. The 1D extras start at
	 * 0x00100000, above the four 2D bits.
	 */
	public static int SDTBARCODE_UNKNOWN = 0x00000000;
	public static int SDTBARCODE_CODABAR = 0x00000001;
	public static int SDTBARCODE_CODE128 = 0x00000002;
	public static int SDTBARCODE_CODE32 = 0x00000004;
	public static int SDTBARCODE_CODE39 = 0x00000008;
	public static int SDTBARCODE_CODE93 = 0x00000010;
	public static int SDTBARCODE_CODE11 = 0x00000020;
	public static int SDTBARCODE_EAN13 = 0x00000040;
	public static int SDTBARCODE_EAN8 = 0x00000080;
	public static int SDTBARCODE_EAN5 = 0x00000100;
	public static int SDTBARCODE_I2OF5 = 0x00000200;
	public static int SDTBARCODE_PATCH_CODE = 0x00000400;
	public static int SDTBARCODE_POSTNET = 0x00000800;
	public static int SDTBARCODE_PLUS2 = 0x00001000;
	public static int SDTBARCODE_PLUS5 = 0x00002000;
	public static int SDTBARCODE_UPCA = 0x00004000;
	public static int SDTBARCODE_UPCB = 0x00008000;

	public static int SDTBARCODETYPE_MSI = 0x00100000;
	public static int SDTBARCODETYPE_UPCE = 0x00200000;
	public static int SDTBARCODETYPE_PHARMACODE = 0x00400000;

	/**
	 * Evaluates to 0x0070FFFF: the sixteen low bits 0x0001 to 0x8000 give 0xFFFF, and MSI, UPCE
	 * and PHARMACODE add 0x700000.
	 */
	public static int SDTBARCODE_ALL_1D = SDTBARCODE_CODABAR | SDTBARCODE_CODE128
			| SDTBARCODE_CODE32 | SDTBARCODE_CODE39 | SDTBARCODE_CODE93
			| SDTBARCODE_CODE11 | SDTBARCODE_EAN13 | SDTBARCODE_EAN8
			| SDTBARCODE_EAN5 | SDTBARCODE_I2OF5 | SDTBARCODE_PATCH_CODE
			| SDTBARCODE_POSTNET | SDTBARCODE_PLUS2 | SDTBARCODE_PLUS5
			| SDTBARCODE_UPCA | SDTBARCODE_UPCB | SDTBARCODETYPE_MSI
			| SDTBARCODETYPE_UPCE | SDTBARCODETYPE_PHARMACODE;

	public static int SDTBARCODE_INTELLIMAIL = 0x00010000;
	public static int SDTBARCODE_DATAMATRIX = 0x00020000;
	public static int SDTBARCODE_PDF417 = 0x00040000;
	public static int SDTBARCODE_QRCODE = 0x00080000;

	/**
	 * 0x10000 | 0x20000 | 0x40000 | 0x80000 = 0x000F0000, which shares no bits with
	 * SDTBARCODE_ALL_1D.
	 */
	public static int SDTBARCODE_ALL_2D = SDTBARCODE_INTELLIMAIL
			| SDTBARCODE_DATAMATRIX | SDTBARCODE_PDF417 | SDTBARCODE_QRCODE;

	public static int SDTREADDIRECTION_LTR = 0x00000001;
	public static int SDTREADDIRECTION_RTL = 0x00000002;
	public static int SDTREADDIRECTION_TTB = 0x00000004;
	public static int SDTREADDIRECTION_BTT = 0x00000008;

	/**
	 * The four direction bits combine to 0xF.
	 */
	public static int SDTREADDIRECTION_ALL = (SDTREADDIRECTION_LTR |
			SDTREADDIRECTION_RTL |
			SDTREADDIRECTION_TTB | SDTREADDIRECTION_BTT);

	Context context = null;

	private long m_nServiceFlags;
	private long m_nRF;

	LicenseServiceConnector licenseConnector = null;

	/**
	 * Volatile, so a change made on the thread that shows the dialog is seen by a read running on
	 * another thread.
	 */
	volatile boolean blocked = false;

	ProgressDialog licenseDialog = null;

	/**
	 * Read by retryLicenseCheck and showLicenseDialog: a value of 2 stops the dialog from being
	 * requested, and 3 selects the version message in debug mode.
	 */
	static int licenseState = 0;

	private static boolean debugLicense = false;
	private static boolean upgradeRequired = false;
	private static long lastLicenseCheck = 0;
	/**
	 * Starts at 5 so the very first retryLicenseCheck already meets the count threshold.
	 */
	private static int licenseCheckCounter = 5;

	String dialogTitle = "";
	String dialogMessage = "";

	String serverBusyMessage = "Please wait...";
	String purchaseLicenseMessage = "Please purchase a license key for SD-TOOLKIT(R) Barcode Reader SDK.";

	/**
	 * What the license server last answered; it grants nothing by itself.
	 */
	static String licenseData = null;

	static {
		System.loadLibrary("jsdtbarcode-arm");
	}

	private native void initInstance(String SDTLicense);

	private native void destroyInstance();

	private native int readRGBImageBuffer(byte magicKeys[], int nWidth,
			int nHeight, int nStride);

	private native int readRGBImageBufferInt(int magicKeys[], int nWidth,
			int nHeight, int nStride);

	/**
	 * With the counter at 5 and lastLicenseCheck at 0, the first call raises the counter to 6.
	 * Since far more than 20000 ms have passed since the epoch, it shows the dialog and resets the
	 * counter to 0. After that the dialog can reappear only on the fifth later call, only if at
	 * least 20 s have passed, and never while licenseState is 2.
	 */
	final void retryLicenseCheck() {
		licenseCheckCounter++;
		long ts = System.currentTimeMillis();
		if (licenseCheckCounter >= 5 && (ts - lastLicenseCheck) >= 20000
				&& licenseState != 2) {
			showLicenseDialog(debugLicense);
			// Timestamp and counter are reset only when the dialog was requested, so skipped calls
			// keep counting toward the next one.
			lastLicenseCheck = System.currentTimeMillis();
			licenseCheckCounter = 0;
		}
	}

	private void showLicenseDialog(boolean debug) {
		dialogTitle = "SD-TOOLKIT(R) Barcode SDK Evaluation";
		dialogMessage = "Thank you for evaluating SD-TOOLKIT(R) Barcode Reader SDK!";

		// debug is true on the path where the license service was ready, and false where the
		// native check failed while the service was not ready.
		if (debug) {
			// In debug mode state 3 gives the version message and any other state except 2 gives
			// the debug message. With state 2 the thanks message set above stays.
			if (licenseState == 3) {
				dialogMessage = "Activated license not compatible with current SDK version. "
						+ "In order to use newer verison of SD-TOOLKIT(R) Barcode Reader SDK "
						+ "you have to upgrade your current Developer License.";
			} else if (licenseState != 2) {
				dialogMessage = "Debug mode. "
						+ "Activate either Individual Developer License or Enterprise Developer License"
						+ " on this device.";
			}
		} else {
			// upgradeRequired is changed only by readRGBBuffer, from the native result.
			if (upgradeRequired) {
				dialogMessage = "Developer license key upgrade required for this SD-TOOLKIT(R) Barcode Reader SDK "
						+ "BarcodeReader runtime.";
			} else {
				dialogMessage = "Invalid license key passed to SD-TOOLKIT(R) Barcode Reader SDK BarcodeReader class.";
			}
		}

		// The dialog is built once per reader and then reused; title, message and buttons are set
		// only here.
		if (licenseDialog == null) {
			licenseDialog = new ProgressDialog(context);

			licenseDialog.setTitle(dialogTitle);
			licenseDialog.setMessage(dialogMessage);
			licenseDialog.setCancelable(false);
			licenseDialog.setIcon(0);
			licenseDialog.setProgress(0);

			licenseDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Purchase",
					new ReaderDialogClickListener(this));
			licenseDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					"Continue", new ReaderDialogClickListener(
							this));
		}

		if (licenseDialog != null && !licenseDialog.isShowing()) {
			// Set before show, so reads arriving while the dialog opens are already skipped.
			blocked = true;
			licenseDialog.show();
		}
	}

	/**
	 * Called after the license server answered or could not be asked.
	 */
	void onLicenseChecked() {
		// Sends the service's answer into the same throttled dialog check that a failed bind uses.
		retryLicenseCheck();
	}

	private void checkLicenseAsync(boolean debug, int state) {
		boolean ok = false;

		// Stored statically, so the next dialog message follows the mode of the most recent
		// caller, even if that caller is another reader.
		debugLicense = debug;

		// request license verification
		if (licenseConnector != null) {
			Log.d("SDTBRCS", "== 4.1");
			ok = licenseConnector.bindService(new ReaderLicenseListener(this));
		}

		Log.d("SDTBRCS", "== 4.2");
		// ok only says whether the bind started; when it is false, or there is no connector, the
		// throttled check runs at once.
		if (!ok) {
			Log.d("SDTBRCS", "== 4.3");
			retryLicenseCheck();
		}
	}

	/**
	 * Default class constructor
	 */
	public BarcodeReader(Context cxt, String SDTLicense) {
		// Set first because the connector and any later license dialog use this context.
		context = cxt;

		initInstance(SDTLicense);

		licenseConnector = new LicenseServiceConnector(context);
	}

	@Override
	public void finalize()
	{
		// Runs only when the garbage collector finalizes the reader, so the native instance and
		// the service binding live until then.
		destroyInstance();

		// disconnect from license service
		if (licenseConnector != null) {
			licenseConnector.unbindService();
		}
	}

	public native void setExpectedBarcodesCount(int newCount);

	public native void setReadInputTypes(long readInputTypes);

	public native void setReadInputDirections(long directionTypes);

	public native void setActiveScanRectangle(int left, int top, int right,
			int bottom);

	public native BarcodeReaderResult getResultAt(int index);

	public native int getResultsCount();

	/**
	 * Sets the camera source service flag
	 */
	public void setCameraSource(boolean enable) {
		// Toggles bit 1 only: flags 6 become 7 when enabled, and 7 become 6 when disabled, with
		// other bits kept.
		m_nServiceFlags = enable ? (m_nServiceFlags | 1) : (m_nServiceFlags & ~1);
	}

	private native int verifyLicensePassed();

	/**
	 * Reads the RGB buffer.
	 */
	public int readRGBBuffer(byte[] imageRGB, int width, int height, int nStride) {
		int cnt = 0;

		Log.d("SDTBRCS", "== 1");
		// While blocked, no decode happens and 0 is returned.
		if (!blocked) {
			long start_time = System.currentTimeMillis();

			// This result is not used; the call is repeated below when the license service is not
			// ready.
			verifyLicensePassed();

			cnt = readRGBImageBuffer(imageRGB, width, height, nStride);

			Log.d("SDTBRCS", "READ TIME = "
					+ (System.currentTimeMillis() - start_time));

			// License follow-up runs only after a read that returned a positive count.
			if (cnt > 0) {
				if (!LicenseServiceConnector.isReady()) {
					Log.d("SDTBRCS", "== 2");
					int result = verifyLicensePassed();
					if (result != 0) {
						// -1 selects the upgrade message for the non-debug dialog; any other
						// non-zero result clears it.
						if (result == -1) {
							upgradeRequired = true;
						} else {
							upgradeRequired = false;
						}
						Log.d("SDTBRCS", "== 33. " + result);
						checkLicenseAsync(false, licenseState);
					}
				} else {
					Log.d("SDTBRCS", "== 4");
					// When the service is ready, it is asked again after every positive read.
					checkLicenseAsync(true, licenseState);
				}

				Log.d("SDTBRCS", "== 5");
			}
		} else {
			Log.d("SDTBRCS", "== 6");
		}

		return cnt;
	}

	/**
	 * Reads the RGB32 buffer.
	 */
	public int readRGBBufferInt(int[] imageRGB, int width, int height) {
		int cnt = 0;
		Log.d("SDTBRCS", "== 1");
		if (!blocked) {
			long start_time = System.currentTimeMillis();

			verifyLicensePassed();

			// Stride is fixed at 32 here, and unlike readRGBBuffer this path leaves
			// upgradeRequired unchanged.
			cnt = readRGBImageBufferInt(imageRGB, width, height, 32);

			Log.d("SDTBRCS", "READ TIME = "
					+ (System.currentTimeMillis() - start_time));

			if (cnt > 0) {
				if (!LicenseServiceConnector.isReady()) {
					Log.d("SDTBRCS", "== 2");
					int result = verifyLicensePassed();
					if (result != 0) {
						Log.d("SDTBRCS", "== 3. " + result);
						checkLicenseAsync(false, licenseState);
					}
				} else {
					Log.d("SDTBRCS", "== 4");
					checkLicenseAsync(true, licenseState);
				}

				Log.d("SDTBRCS", "== 5");
			}
		} else {
			Log.d("SDTBRCS", "== 6");
		}

		return cnt;
	}
}
