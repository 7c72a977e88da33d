/*
 * Robolectric tests cover BarcodeReader's licence check with a key the check refuses. The first
 * read still returns its result, while the check binds the licence service. Once the main looper
 * runs, it unbinds and shows an evaluation dialog, and reads return 0 while that dialog is up.
 * Pressing its neutral button shows a progress dialog, and reads work again once both dialogs
 * close.
 */
package sdt.barcode.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EvaluationLicenseTest {

	private Activity activity;
	private BarcodeReader reader;
	private byte[] frame;

	@Before
	public void setUp() throws Exception {
		// The dialog shows at most every 20 s in a process: each test starts as the first check does.
		setStatic("lastLicenseCheck", 0L);
		// These are static fields, shared by every reader in the process, so reflection resets
		// them before each test.
		setStatic("licenseCheckCounter", 5);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		reader = new BarcodeReader(activity, "YOUR-SDT-LICENSE-KEY");
		reader.setReadInputTypes(BarcodeReader.SDTBARCODE_DATAMATRIX);
		frame = ScanFixtures.dataMatrix("Lager 7");
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field field = BarcodeReader.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private int read() {
		return reader.readRGBBuffer(frame, 640, 480, 8);
	}

	private void assertEvaluationDialogShows() {
		// The test reads the reader's dialog field directly, and its message must be the fixed
		// invalid-key text.
		assertTrue(reader.licenseDialog.isShowing());
		assertEquals("Invalid license key passed to SD-TOOLKIT(R) Barcode Reader SDK BarcodeReader class.",
				shadowOf(reader.licenseDialog).getMessage().toString());
		assertEquals(0, read());
	}

	@Test
	public void theRefusalShowsTheEvaluationDialogUntilAButtonIsPressed() throws Exception {
		ScanFixtures.installLicenseServer();
		assertEquals(1, read());
		// One connection is bound during the first read, and it is released only after the queued
		// main-looper work runs.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertEvaluationDialogShows();

		reader.licenseDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog wait = (ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals(0, read());
		// The wait dialog closes asynchronously, so the test polls up to 100 rounds of 50 ms,
		// about 5 seconds, and runs the main looper each round.
		for (int i = 0; i < 100 && wait.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(reader.licenseDialog.isShowing());
		assertFalse(wait.isShowing());
		assertEquals(1, read());
	}

	@Test
	public void withNoLicenseServerTheDialogShowsToo() {
		// Making the service unbindable shows that a failed bind also leads to the dialog, after a
		// read that still succeeds.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(ScanFixtures.LICENSE_SERVER);
		assertEquals(1, read());
		assertEvaluationDialogShows();
	}
}
