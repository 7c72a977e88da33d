/*
 * Runs each extension the way AIR would, under Robolectric with a freshly built activity, and
 * prints what every function returns through AirHost.show. Five extensions are loaded in turn,
 * each getting its own context from AirHost.load. The UDP part first puts a loopback address into
 * the shadowed Wi-Fi state. It then collects the status events that the extension's threads post.
 * The barcode scanner's dialog is checked through the activity Robolectric records as started,
 * because the call's own result shows nothing of it.
 */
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
		// The UDP functions post their events through Handlers bound to the main looper. The
		// looper must run its queue before the context holds them, or nothing would print.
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
		// The package is not installed, so getLaunchIntentForPackage gives null and
		// startApplication prints false.
		print(system, "startApplication", FREObject.newObject("com.example.missing"));
		print(system, "getShortVersion");
		print(system, "getVersion");
		print(system, "getDeviceName");
		print(system, "getDeviceId");
		// The same key, "example", is used to encrypt and then decrypt. The encrypted ByteArray is
		// shown only by its length.
		FREObject secret = AirHost.call(system, "encryptByteArray", AirHost.bytes("hello".getBytes()), FREObject.newObject("example"));
		System.out.println("encryptByteArray -> " + AirHost.show(secret));
		FREObject plain = AirHost.call(system, "decryptByteArray", secret, FREObject.newObject("example"));
		System.out.println("decryptByteArray -> \"" + new String(AirHost.bytesOf(plain)) + "\"");

		FREContext networkInfo = AirHost.load(new de.cyrazo.nativeextensions.networkinfo.NativeExtensionHandler(), activity);
		print(networkInfo, "isSupported");
		print(networkInfo, "isInternetReachable");

		// An entry is stored before the extension loads, so getInbox has something to list.
		new com.midedor.nativeExtensions.PushNotificationInbox(activity).add("Hallo", "Willkommen", "gw-1");
		FREContext pushInbox = AirHost.load(new com.midedor.nativeExtensions.PushNotificationExtension(), activity);
		print(pushInbox, "getInbox");

		// The device's Wi-Fi is loopback here: 127.0.0.1 with mask 255.0.0.0.
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) activity.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(info);
		android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
		// With the first octet in the low byte, the broadcast address is (0x0100007f & 0xff) |
		// ~0xff = 0xffffff7f, which reads as 127.255.255.255.
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		shadowOf(wifi).setDhcpInfo(dhcp);
		FREContext udp = AirHost.load(new de.cyrazo.nativeExtensions.UDP.extensions.UDPExtension(), activity);
		// initMe stores the WifiManager, so it has to come before getIPAddress, getSubnetMask and
		// udpBroadcastIt.
		print(udp, "initMe");
		print(udp, "isSupported");
		print(udp, "getIPAddress");
		print(udp, "getSubnetMask");
		print(udp, "listen", FREObject.newObject(47011));
		// listen only starts a thread, so the pause gives it time to open its socket before
		// anything is sent to the port.
		Thread.sleep(200);
		print(udp, "udpSendIt", FREObject.newObject("127.0.0.1"), FREObject.newObject(47011), AirHost.bytes("hello".getBytes()), FREObject.newObject(0));
		print(udp, "udpBroadcastIt", FREObject.newObject(47011), AirHost.bytes("all".getBytes()), FREObject.newObject(0));
		Thread.sleep(200);
		// Each event's level is a sequence number that getLastPacketReceived accepts.
		printEvents(udp);
		// Returns null when no packet is stored under sequence number 1 or it was already taken.
		print(udp, "getLastPacketReceived", FREObject.newObject(1));
		print(udp, "getLastError");
		print(udp, "close", FREObject.newObject(47011));

		FREContext scanner = AirHost.load(new de.cyrazo.nativeextensions.barcodescanner.SDTBRCExtension(), activity);
		print(scanner, "isSupported");
		print(scanner, "openScanDialog");
		System.out.println("started: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
