package sdt.barcode.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import sdt.brc.lic.SDToolkitLicenseService;

/** What the scan tests share: frames with a code, the shadow camera's part and the licence server. */
public final class ScanFixtures {

	public static final ComponentName LICENSE_SERVER = new ComponentName("sdt.brc.lic", "sdt.brc.lic.SDToolkitLicenseService");

	private ScanFixtures() {
	}

	/** A white 640x480 NV21 frame with the code, drawn by ZXing in black, at x, y. */
	public static byte[] frame(BarcodeFormat format, String text, int x, int y, int codeWidth, int codeHeight) throws Exception {
		BitMatrix code = new MultiFormatWriter().encode(text, format, codeWidth, codeHeight);
		// NV21 holds a full-size luma plane, then V/U interleaved at quarter resolution: 640*480 +
		// 640*480/2 = 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// Chroma 128 is neutral, so the frame is grey-scale; the code goes into the luma plane
		// only.
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		for (int row = 0; row < code.getHeight(); row++) {
			for (int col = 0; col < code.getWidth(); col++) {
				// Uses the matrix's own size; x + width must stay within 640 and y + height within
				// 480, or modules land in a later row, in the chroma plane or past the end.
				if (code.get(col, row)) {
					frame[(y + row) * 640 + x + col] = 0;
				}
			}
		}
		return frame;
	}

	public static byte[] dataMatrix(String text) throws Exception {
		// Centred: (640 - 120) / 2 = 260 and (480 - 120) / 2 = 180.
		return frame(BarcodeFormat.DATA_MATRIX, text, 260, 180, 120, 120);
	}

	/** Hands the licence server stand-in's binder to Robolectric for its component. */
	public static void installLicenseServer() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(LICENSE_SERVER,
				Robolectric.setupService(SDToolkitLicenseService.class).onBind(null));
	}

	/**
	 * Depth-first in child order; the first preview found wins, and null means the tree has none.
	 */
	public static CameraPreviewView findPreview(View view) {
		if (view instanceof CameraPreviewView) {
			return (CameraPreviewView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CameraPreviewView found = findPreview(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Creates the preview's surface once, which opens the camera, then lets it focus and hands
	 * it the frame, as the camera does; runs the main looper after.
	 */
	public static void deliver(View root, byte[] frame) {
		// A root with no preview leaves this null and the next line throws.
		CameraPreviewView preview = findPreview(root);
		// A camera means the surface was already created, so later calls only deliver the frame.
		if (preview.camera == null) {
			// Expects the preview's SurfaceView as its first child.
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
			}
		}
		shadowOf(preview.camera).invokeAutoFocusCallback(true, preview.camera);
		shadowOf(preview.camera).invokePreviewCallback(frame);
		// Runs what the callbacks posted to the main thread before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
