package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdt.barcode.android.BarcodeGeneratorQR;
import sdt.barcode.android.BarcodeReader;

/**
 * The barcode SDK's README example: a QR code generated, drawn into a luminance frame and read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeSdkExample {

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		BarcodeGeneratorQR generator = new BarcodeGeneratorQR(activity, "YOUR-SDT-LICENSE-KEY");
		generator.generate("Hello from the SDK", 1, 1);
		int size = generator.getWidth();

		// 4 pixels a module, black on white, at 40,40 in a 320x240 frame
		byte[] frame = new byte[320 * 240];
		java.util.Arrays.fill(frame, (byte) 255);
		// Each module becomes a 4x4 block from 40,40, so the code must have at most 50 modules a
		// side to fit the 240-pixel height; 21 modules take 84x84 pixels.
		for (int y = 0; y < size * 4; y++)
			for (int x = 0; x < size * 4; x++)
				if (generator.getMatrix()[(y / 4) * size + x / 4] != 0)
					frame[(40 + y) * 320 + 40 + x] = 0;

		BarcodeReader reader = new BarcodeReader(activity, "YOUR-SDT-LICENSE-KEY");
		reader.setReadInputTypes(BarcodeReader.SDTBARCODE_QRCODE);
		int count = reader.readRGBBuffer(frame, 320, 240, 8);
		// Assumes count is at least 1; result 0 is read without checking it.
		System.out.println(count + " read: [" + reader.getResultAt(0).getTypeName() + "] " + reader.getResultAt(0).getValue());
	}
}
