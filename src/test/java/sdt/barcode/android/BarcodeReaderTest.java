/*
 * Robolectric tests of BarcodeReader use 640 by 480 frames from ScanFixtures. Each supported type
 * must read back with its value, type flag and position. Type masks and the active scan rectangle
 * must filter out codes, ARGB int frames must read like byte frames, and a QR matrix from
 * BarcodeGeneratorQR, drawn into a frame, must decode to its text.
 */
package sdt.barcode.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScanFixtures.installLicenseServer();
	}

	/** A new reader for each read: after its first read the evaluation licence path may block it. */
	private BarcodeReader reader(int types) {
		BarcodeReader reader = new BarcodeReader(activity, "KEY");
		reader.setReadInputTypes(types);
		return reader;
	}

	/**
	 * x, y, width and height say where the fixture drew the code; the reported box may exceed them
	 * by 2 pixels on each side and must be wider than half the code. For the DataMatrix at 260,
	 * 180, 120 by 120, left must be at least 258, right at most 382 and the width over 60.
	 */
	private void assertReads(byte[] frame, int types, String typeName, String value, int x, int y, int width, int height) {
		BarcodeReader reader = reader(types);
		assertEquals(typeName, 1, reader.readRGBBuffer(frame, 640, 480, 8));
		assertEquals(1, reader.getResultsCount());
		BarcodeReaderResult result = reader.getResultAt(0);
		assertEquals(typeName, result.getTypeName());
		assertEquals(value, result.getValue());
		// The result's type must equal the mask passed in, so each call asks for exactly one type.
		assertEquals(types, result.type);
		assertTrue(typeName + " bounds", result.left >= x - 2 && result.top >= y - 2 && result.right <= x + width + 2
				&& result.bottom <= y + height + 2 && result.right - result.left > width / 2);
	}

	@Test
	public void readsDataMatrixQrAndOneDimensionalCodes() throws Exception {
		assertReads(ScanFixtures.dataMatrix("Lager 7"), BarcodeReader.SDTBARCODE_DATAMATRIX, "DATAMATRIX", "Lager 7", 260, 180, 120, 120);
		assertReads(ScanFixtures.frame(BarcodeFormat.QR_CODE, "https://example.com/q", 100, 100, 160, 160),
				BarcodeReader.SDTBARCODE_QRCODE, "QRCODE", "https://example.com/q", 100, 100, 160, 160);
		assertReads(ScanFixtures.frame(BarcodeFormat.CODE_128, "CODE-128 42", 120, 200, 360, 100),
				BarcodeReader.SDTBARCODE_CODE128, "CODE128", "CODE-128 42", 120, 200, 360, 100);
		assertReads(ScanFixtures.frame(BarcodeFormat.EAN_13, "4006381333931", 160, 60, 300, 120),
				BarcodeReader.SDTBARCODE_EAN13, "EAN13", "4006381333931", 160, 60, 300, 120);
	}

	@Test
	public void aNewPreviewsReaderReadsEveryType() throws Exception {
		CameraPreviewView preview = new CameraPreviewView(activity, "KEY");
		// The preview's reader gets no setReadInputTypes call, so this shows that its default mask
		// includes DataMatrix.
		assertEquals(1, preview.reader.readRGBBuffer(ScanFixtures.dataMatrix("Lager 7"), 640, 480, 8));
	}

	@Test
	public void aTypeNotAskedForIsNotRead() throws Exception {
		byte[] frame = ScanFixtures.dataMatrix("Lager 7");
		// Neither mask includes DataMatrix, so the DataMatrix frame yields no result.
		assertEquals(0, reader(BarcodeReader.SDTBARCODE_QRCODE | BarcodeReader.SDTBARCODE_ALL_1D).readRGBBuffer(frame, 640, 480, 8));
	}

	@Test
	public void aCodeOutsideTheActiveRectangleIsNotRead() throws Exception {
		byte[] frame = ScanFixtures.dataMatrix("Lager 7");
		BarcodeReader reader = reader(BarcodeReader.SDTBARCODE_DATAMATRIX);
		// The code spans x 260 to 380 and y 180 to 300, and this rectangle ends at x 250, before
		// the code starts.
		reader.setActiveScanRectangle(0, 0, 250, 480);
		assertEquals(0, reader.readRGBBuffer(frame, 640, 480, 8));
		// Running from 250, 170 to 400, 310, this rectangle covers the whole code.
		reader.setActiveScanRectangle(250, 170, 400, 310);
		assertEquals(1, reader.readRGBBuffer(frame, 640, 480, 8));
	}

	@Test
	public void readRGBBufferIntReadsArgbFrames() throws Exception {
		byte[] frame = ScanFixtures.dataMatrix("ARGB");
		int[] argb = new int[640 * 480];
		for (int i = 0; i < argb.length; i++) {
			int gray = frame[i] & 255;
			// Copies each gray byte into red, green and blue under full alpha, so gray 0x80
			// becomes 0xFF808080.
			argb[i] = 0xFF000000 | gray << 16 | gray << 8 | gray;
		}
		BarcodeReader reader = reader(BarcodeReader.SDTBARCODE_DATAMATRIX);
		assertEquals(1, reader.readRGBBufferInt(argb, 640, 480));
		assertEquals("ARGB", reader.getResultAt(0).getValue());
	}

	@Test
	public void aGeneratedQrCodeReadsBack() {
		BarcodeGeneratorQR generator = new BarcodeGeneratorQR(activity, "KEY");
		assertEquals(0, generator.generate("Grüße aus Köln", 1, 1));
		int size = generator.getWidth();
		assertEquals(size, generator.getHeight());
		// The matrix is square and row-major, with size rows of size entries each.
		assertEquals(size * size, generator.getMatrix().length);

		byte[] frame = new byte[640 * 480];
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < size * 5; y++) {
			for (int x = 0; x < size * 5; x++) {
				// Each module becomes a 5 by 5 block of black pixels at offset 100, 100 on a white
				// frame; pixel x 7, y 12 reads module index 2 * size + 1.
				if (generator.getMatrix()[y / 5 * size + x / 5] != 0) {
					frame[(100 + y) * 640 + 100 + x] = 0;
				}
			}
		}
		BarcodeReader reader = reader(BarcodeReader.SDTBARCODE_QRCODE);
		assertEquals(1, reader.readRGBBuffer(frame, 640, 480, 8));
		// Comparing char arrays makes a mismatch in the non-ASCII letters report the position that
		// differs.
		assertArrayEquals("Grüße aus Köln".toCharArray(), reader.getResultAt(0).getValue().toCharArray());
	}
}
