package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the AIR runtime under Robolectric: loads each extension, calls its functions by name and
 * prints what comes back and the status events. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	private static void print(FREContext context, String name, FREObject... args) {
		System.out.println(name + " -> " + AirHost.show(AirHost.call(context, name, args)));
	}

	private static void printEvents(FREContext context) {
		shadowOf(Looper.getMainLooper()).idle();
		for (String[] event : context.getStatusEvents()) {
			System.out.println("status event (" + event[0] + ", " + event[1] + ")");
		}
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		FREContext system = AirHost.load(new de.cyrazo.nativeExtensions.system.NativeExtensionHandler(), activity);
		print(system, "isInstalled", FREObject.newObject(activity.getPackageName()));
		print(system, "startApplication", FREObject.newObject("com.example.missing"));
		print(system, "getShortVersion");
		print(system, "getVersion");
		print(system, "getDeviceName");
		print(system, "getDeviceId");
		FREObject secret = AirHost.call(system, "encryptByteArray", AirHost.bytes("hello".getBytes()), FREObject.newObject("example"));
		System.out.println("encryptByteArray -> " + AirHost.show(secret));
		FREObject plain = AirHost.call(system, "decryptByteArray", secret, FREObject.newObject("example"));
		System.out.println("decryptByteArray -> \"" + new String(AirHost.bytesOf(plain)) + "\"");

		FREContext networkInfo = AirHost.load(new de.cyrazo.nativeextensions.networkinfo.NativeExtensionHandler(), activity);
		print(networkInfo, "isSupported");
		print(networkInfo, "isInternetReachable");

		new com.midedor.nativeExtensions.PushNotificationInbox(activity).add("Hallo", "Willkommen", "gw-1");
		FREContext pushInbox = AirHost.load(new com.midedor.nativeExtensions.PushNotificationExtension(), activity);
		print(pushInbox, "getInbox");
	}
}
