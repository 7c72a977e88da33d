/*
 * Robolectric tests cover two scan screens built on CameraPreviewView. BarcodeScanActivity is
 * started for result through its static helper and returns what it reads as indexed intent extras,
 * unless its listener answers false. BarcodeScanDialog places the preview and an OverlayView in an
 * AbsoluteLayout and passes results to its listener. The last test draws OverlayView onto a canvas
 * and counts the path and line draws the shadow canvas records for each type mask.
 */
package sdt.barcode.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.YuvImage;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanScreensTest {

	private Activity parent;

	@Before
	public void setUp() {
		parent = Robolectric.buildActivity(Activity.class).setup().get();
		ScanFixtures.installLicenseServer();
	}

	private BarcodeScanActivity startScanActivity(OnBarcodeScanActivityRecognitionListener listener) {
		BarcodeScanActivity.ShowBarcodeScanActivityForResult(parent, 7, "KEY", BarcodeReader.SDTBARCODE_DATAMATRIX,
				false, true, listener, null);
		// Robolectric only records startActivityForResult, so the scan activity is built by hand
		// from the recorded intent.
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(BarcodeScanActivity.class, started).setup().get();
	}

	@Test
	public void theScanActivityReturnsTheCodeItRead() throws Exception {
		BarcodeScanActivity scan = startScanActivity(null);
		View root = scan.getWindow().getDecorView();
		assertNotNull(ScanFixtures.findPreview(root));

		ScanFixtures.deliver(root, ScanFixtures.dataMatrix("Regal 12"));
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		Intent result = shadowOf(scan).getResultIntent();
		assertEquals(1, result.getIntExtra(BarcodeScanActivity.INTENT_EXTRA_RESULTS_COUNT, 0));
		// Each result's extras use the key prefix plus the result index, starting at 0, beside a
		// count extra.
		assertEquals("Regal 12", result.getStringExtra(BarcodeScanActivity.INTENT_EXTRA_RESULT_VALUE_ + 0));
		assertEquals("DATAMATRIX", result.getStringExtra(BarcodeScanActivity.INTENT_EXTRA_RESULT_TYPE_NAME_ + 0));
	}

	@Test
	public void aListenerThatAnswersFalseKeepsTheScreenOpen() throws Exception {
		final List<String> seen = new ArrayList<String>();
		BarcodeScanActivity scan = startScanActivity(new OnBarcodeScanActivityRecognitionListener() {
			@Override
			public boolean onActivityRecognitionResults(List results, YuvImage frame) {
				seen.add(((BarcodeReaderResult) results.get(0)).getValue());
				// Answering false keeps the activity from finishing even though a code was read.
				return false;
			}
		});
		ScanFixtures.deliver(scan.getWindow().getDecorView(), ScanFixtures.dataMatrix("Regal 12"));
		assertEquals("Regal 12", seen.get(0));
		assertFalse(scan.isFinishing());
	}

	@Test
	public void theScanDialogShowsPreviewAndOverlayAndReportsResults() throws Exception {
		final List<BarcodeReaderResult> seen = new ArrayList<BarcodeReaderResult>();
		BarcodeScanDialog dialog = new BarcodeScanDialog(parent, "KEY");
		dialog.setBarcodeTypes(BarcodeReader.SDTBARCODE_DATAMATRIX);
		dialog.setRecognitionListener(new OnRecognitionListener() {
			@Override
			public void onRecognitionResults(List results, YuvImage frame) {
				seen.addAll(results);
			}
		});
		dialog.show();
		View root = dialog.getWindow().getDecorView();
		CameraPreviewView preview = ScanFixtures.findPreview(root);
		// This uses class equality, not instanceof, so a subclass of AbsoluteLayout would fail;
		// the overlay must be the second child, which draws above the preview.
		assertTrue(((View) preview.getParent()).getClass() == android.widget.AbsoluteLayout.class);
		assertTrue(((android.view.ViewGroup) preview.getParent()).getChildAt(1) instanceof OverlayView);

		// A touched preview also saves the frames it reads under brc/.
		preview.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		ScanFixtures.deliver(root, ScanFixtures.dataMatrix("Fach 3"));
		assertEquals(1, seen.size());
		assertEquals("Fach 3", seen.get(0).getValue());
		File brc = new File(Environment.getExternalStorageDirectory(), "brc");
		// The raw frame is saved under a name built from its size, here W640-H480.bin, and the
		// folder must hold at least three files after one touched read.
		assertTrue(new File(brc, "W640-H480.bin").exists());
		assertTrue(brc.list().length >= 3);
	}

	private ShadowCanvas drawOverlay(int types, boolean guides) {
		// A new preview and canvas for each call keep the recorded draw histories from adding up
		// between assertions.
		CameraPreviewView preview = new CameraPreviewView(parent, "KEY");
		preview.setBarcodeTypes(types);
		OverlayView overlay = new OverlayView(parent, preview);
		overlay.setGuidesEnabled(guides);
		Canvas canvas = new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
		// draw is called directly on a bitmap-backed canvas, with no window involved.
		overlay.draw(canvas);
		return shadowOf(canvas);
	}

	@Test
	public void theOverlayDrawsGuidesForOneAndTwoDimensionalTypes() {
		// CODE128 with guides gives two path draws and no lines, and a QR code gives two lines and
		// no paths; with guides off, even both masks together draw no path.
		assertEquals(2, drawOverlay(BarcodeReader.SDTBARCODE_CODE128, true).getPathPaintHistoryCount());
		assertEquals(0, drawOverlay(BarcodeReader.SDTBARCODE_CODE128, true).getLinePaintHistoryCount());
		assertEquals(2, drawOverlay(BarcodeReader.SDTBARCODE_QRCODE, true).getLinePaintHistoryCount());
		assertEquals(0, drawOverlay(BarcodeReader.SDTBARCODE_QRCODE, true).getPathPaintHistoryCount());
		assertEquals(0, drawOverlay(BarcodeReader.SDTBARCODE_ALL_1D | BarcodeReader.SDTBARCODE_ALL_2D, false).getPathPaintHistoryCount());
	}
}
