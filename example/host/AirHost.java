package host;

import android.app.Activity;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.nio.ByteBuffer;

/**
 * The AIR runtime's part, as the example and the tests play it: loads an extension the way AIR
 * does and calls its functions by name with FREObject arguments.
 */
public final class AirHost {

	/**
	 * Only static helpers; never instantiated.
	 */
	private AirHost() {
	}

	/** initialize, createContext(""), then the activity attached, as AIR does before any call. */
	public static FREContext load(FREExtension extension, Activity activity) {
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(activity);
		return context;
	}

	public static FREObject call(FREContext context, String name, FREObject... args) {
		// A name the context does not map makes get return null, so this throws a
		// NullPointerException rather than returning null.
		return context.getFunctions().get(name).call(context, args);
	}

	public static FREObject bytes(byte[] data) throws Exception {
		FREByteArray array = FREByteArray.newByteArray();
		// The length is set before acquire so the buffer it exposes has room for all of data.
		array.setProperty("length", FREObject.newObject(data.length));
		array.acquire();
		array.getBytes().put(data);
		array.release();
		return array;
	}

	public static byte[] bytesOf(FREObject object) throws Exception {
		FREByteArray array = (FREByteArray) object;
		array.acquire();
		ByteBuffer buffer = array.getBytes();
		// The whole array is copied, from the buffer's current position.
		byte[] data = new byte[(int) array.getLength()];
		buffer.get(data);
		array.release();
		return data;
	}

	/** What came back, as text: a String, int, Boolean, ByteArray (its length) or null. */
	public static String show(FREObject object) {
		if (object == null) {
			return "null";
		}
		try {
			if (object instanceof FREByteArray) {
				return "ByteArray(" + ((FREByteArray) object).getLength() + ")";
			}
			// Each getAs throws on the wrong type, so the next conversion is tried; a ByteArray is
			// caught before any of them.
			try {
				return String.valueOf(object.getAsBool());
			} catch (Exception notBool) {
				try {
					return String.valueOf(object.getAsInt());
				} catch (Exception notInt) {
					return "\"" + object.getAsString() + "\"";
				}
			}
		} catch (Exception e) {
			// The exception's text is returned instead of thrown, so one odd result never stops
			// the printing.
			return e.toString();
		}
	}
}
