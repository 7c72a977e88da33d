/*
 * Robolectric tests of the barcode scanner extension check that isSupported follows the camera
 * feature flag. openScanDialog starts SDTBRCActivity, which shows a BarcodeScanDialog, and its
 * preview is fed a DataMatrix frame from ScanFixtures. A read finishes the screen and posts
 * exactly one status event to the context, while the back key finishes it with none. The licence
 * service fixture is installed before each test so the reader's check has a service to bind.
 */
package de.cyrazo.nativeextensions.barcodescanner;

import static host.AirHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.adobe.fre.FREContext;

import host.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdt.barcode.android.BarcodeScanDialog;
import sdt.barcode.android.ScanFixtures;

@RunWith(RobolectricTestRunner.class)
public class SDTBRCExtensionTest {

	private Activity activity;
	private FREContext context;

	@Before
	public void load() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = AirHost.load(new SDTBRCExtension(), activity);
		ScanFixtures.installLicenseServer();
	}

	/** openScanDialog, then the scan screen that it asked for, as Android starts it. */
	private SDTBRCActivity openScanDialog() {
		// The call itself returns null; its effect shows only in the intent it records.
		assertNull(call(context, "openScanDialog"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SDTBRCActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric does not start the recorded activity, so the test builds it from that same
		// intent, extras included.
		return Robolectric.buildActivity(SDTBRCActivity.class, started).setup().get();
	}

	@Test
	public void isSupportedAnswersWhetherTheDeviceHasACamera() throws Exception {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(call(context, "isSupported").getAsBool());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		assertFalse(call(context, "isSupported").getAsBool());
	}

	@Test
	public void aScannedDataMatrixComesBackAsAStatusEvent() throws Exception {
		SDTBRCActivity scan = openScanDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BarcodeScanDialog);
		assertTrue(dialog.isShowing());
		assertNotNull(ScanFixtures.findPreview(dialog.getWindow().getDecorView()));

		ScanFixtures.deliver(dialog.getWindow().getDecorView(), ScanFixtures.dataMatrix("Lieferschein 4711"));
		// Each event is an array whose first entry is "status" and whose second is the type name
		// in brackets followed by the value, as in "[DATAMATRIX]Lieferschein 4711".
		assertEquals(1, context.getStatusEvents().size());
		assertEquals("status", context.getStatusEvents().get(0)[0]);
		assertEquals("[DATAMATRIX]Lieferschein 4711", context.getStatusEvents().get(0)[1]);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void theBackKeyEndsTheScreenWithNoEvent() {
		SDTBRCActivity scan = openScanDialog();
		// Back is sent straight to onKeyDown, not through the window, so this checks the
		// activity's own key handling.
		scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(scan.isFinishing());
		assertTrue(context.getStatusEvents().isEmpty());
	}

	@Test
	public void withNoCurrentActivityNothingStarts() {
		// With the context's activity cleared, openScanDialog has nothing to start from, and
		// neither the application nor the old activity records an intent.
		context.setActivity(null);
		assertNull(call(context, "openScanDialog"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
