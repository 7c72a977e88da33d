/*
 * Robolectric tests of BarcodeReaderUtil check that decoding an NV21 YuvImage to a Bitmap keeps
 * its size and gray levels. They also check that saving a frame as JPEG lands under external
 * storage whether the folder name has a leading or a trailing slash.
 */
package sdt.barcode.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderUtilTest {

	private static YuvImage grayFrame() throws Exception {
		byte[] nv21 = ScanFixtures.dataMatrix("Grau");
		// Sets the first luma byte to 77 so pixel 0, 0 has a known gray of 0x4D in each channel.
		nv21[0] = (byte) 77;
		return new YuvImage(nv21, ImageFormat.NV21, 640, 480, null);
	}

	@Test
	public void decodeImageToBitmapGivesTheFramesGrayLevels() throws Exception {
		// The engine's library is loaded by the reader, as it is in every scan.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new BarcodeReader(activity, "KEY");
		Bitmap bitmap = BarcodeReaderUtil.decodeImageToBitmap(grayFrame());
		assertEquals(640, bitmap.getWidth());
		assertEquals(480, bitmap.getHeight());
		assertEquals(0xFF4D4D4D, bitmap.getPixel(0, 0));
		assertEquals(0xFFFFFFFF, bitmap.getPixel(639, 479));
		// Only the alpha byte is checked here, and it must be opaque.
		assertEquals(0xFF000000, bitmap.getPixel(320, 300) & 0xFF000000);
	}

	@Test
	public void savePictureToJpegOnSDCardWritesUnderExternalStorage() throws Exception {
		// Robolectric's YuvImage has no JPEG encoder: the file is made, its content stays empty.
		BarcodeReaderUtil.savePictureToJpegOnSDCard(grayFrame(), 90, "/scans", "first.jpg");
		// The folder is given once with a leading and once with a trailing slash, and both files
		// must land in the same scans directory.
		BarcodeReaderUtil.savePictureToJpegOnSDCard(grayFrame(), 90, "scans/", "second.jpg");
		File scans = new File(Environment.getExternalStorageDirectory(), "scans");
		assertTrue(new File(scans, "first.jpg").isFile());
		assertTrue(new File(scans, "second.jpg").isFile());
	}
}
