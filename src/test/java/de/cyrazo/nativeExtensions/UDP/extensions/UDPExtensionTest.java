/*
 * Exercises the UDP extension through AirHost over real loopback sockets. A peer socket on a
 * system-chosen port plays the remote host. The extension does its work on its own threads, so
 * helpers poll the main looper for status events and the context's UDPSocket map for sockets. Each
 * test builds a new activity, loads the extension and calls initMe first. closeSockets then closes
 * the peer and every socket the context holds, so ports do not stay bound for later tests.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import static host.AirHost.bytes;
import static host.AirHost.bytesOf;
import static host.AirHost.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import de.cyrazo.nativeExtensions.UDP.UDPNativeAndroidActivity;

import host.AirHost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UDPExtensionTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	private Activity activity;
	private UDPExtensionContext context;
	private DatagramSocket peer;

	@Before
	public void load() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = (UDPExtensionContext) AirHost.load(new UDPExtension(), activity);
		// initMe stores the WifiManager that getIPAddress, getSubnetMask and udpBroadcastIt read;
		// without it those calls fail.
		call(context, "initMe");
		// Port 0 lets the system choose a free port. The 5000 ms timeout turns a missing datagram
		// into a failure instead of a hang.
		peer = new DatagramSocket(0, LOOPBACK);
		peer.setSoTimeout(5000);
	}

	@After
	public void closeSockets() {
		peer.close();
		// The socket map is read under the context's monitor, the same lock the extension's
		// functions take on it.
		synchronized (context) {
			for (DatagramSocket socket : context.UDPSocket.values()) {
				socket.close();
			}
		}
	}

	private static FREObject number(int value) throws Exception {
		return FREObject.newObject(value);
	}

	/** Runs the main looper until an event with this code comes; its level. */
	private String awaitEvent(String code) throws Exception {
		// Up to 500 passes 10 ms apart give about five seconds. Each pass idles the main looper so
		// posted handler messages become status events.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Every recorded event is scanned, so an earlier event with the same code also
			// matches. For listen and send events the level is the sequence number.
			for (String[] event : context.getStatusEvents()) {
				if (event[0].equals(code)) {
					return event[1];
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + code + " event");
	}

	private DatagramSocket awaitListener(int port) throws Exception {
		for (int i = 0; i < 500; i++) {
			synchronized (context) {
				// The listener registers its socket under the port as text, for example 40000 as
				// "40000". Sending before it appears could reach a port with no socket bound.
				if (context.UDPSocket.get(String.valueOf(port)) != null) {
					return context.UDPSocket.get(String.valueOf(port));
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("not listening on " + port);
	}

	private int freePort() throws Exception {
		// Binds and closes a socket only to learn a port that was free a moment ago.
		DatagramSocket probe = new DatagramSocket(0, LOOPBACK);
		int port = probe.getLocalPort();
		probe.close();
		return port;
	}

	private DatagramPacket receive(DatagramSocket socket) throws Exception {
		// The 100-byte buffer is ample, since the tests send at most five bytes.
		DatagramPacket packet = new DatagramPacket(new byte[100], 100);
		socket.receive(packet);
		return packet;
	}

	@Test
	public void listenReportsEachDatagramAndHandsItsBytesOutOnce() throws Exception {
		int port = freePort();
		call(context, "listen", number(port));
		awaitListener(port);
		peer.send(new DatagramPacket("ping".getBytes(), 4, LOOPBACK, port));

		// The event's sequence number fetches the bytes once. The second fetch and a number never
		// issued (seqno + 100) both give null.
		int seqno = Integer.parseInt(awaitEvent("listen"));
		assertArrayEquals("ping".getBytes(), bytesOf(call(context, "getLastPacketReceived", number(seqno))));
		assertNull(call(context, "getLastPacketReceived", number(seqno)));
		assertNull(call(context, "getLastPacketReceived", number(seqno + 100)));
	}

	@Test
	public void closeEndsAListener() throws Exception {
		int port = freePort();
		call(context, "listen", number(port));
		DatagramSocket listener = awaitListener(port);
		// close returns null, closes the listener's socket and removes its entry from the map.
		assertNull(call(context, "close", number(port)));
		assertTrue(listener.isClosed());
		assertNull(context.UDPSocket.get(String.valueOf(port)));
	}

	@Test
	public void udpSendItDeliversAndReportsTheReply() throws Exception {
		// The peer's port is the target. The last argument is 0, as in every send in these tests.
		call(context, "udpSendIt", FREObject.newObject("127.0.0.1"), number(peer.getLocalPort()), bytes("hello".getBytes()), number(0));
		DatagramPacket sent = receive(peer);
		assertEquals("hello", new String(sent.getData(), 0, sent.getLength()));
		// The reply goes back to the extension's sending socket. That is what turns it into a send
		// event and a stored packet.
		peer.send(new DatagramPacket("olleh".getBytes(), 5, sent.getSocketAddress()));

		int seqno = Integer.parseInt(awaitEvent("send"));
		assertArrayEquals("olleh".getBytes(), bytesOf(call(context, "getLastPacketReceived", number(seqno))));
	}

	@Test
	public void udpBroadcastItReachesASocketOnThePort() throws Exception {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f; // 127.0.0.1, first octet in the low byte
		dhcp.netmask = 0x000000ff; // 255.0.0.0
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		DatagramSocket receiver = new DatagramSocket(freePort());
		receiver.setSoTimeout(5000);
		try {
			call(context, "udpBroadcastIt", number(receiver.getLocalPort()), bytes("all".getBytes()), number(0));
			DatagramPacket packet = receive(receiver);
			assertEquals("all", new String(packet.getData(), 0, packet.getLength()));
		} finally {
			receiver.close();
		}
	}

	@Test
	public void aHostThatFailsGivesAnErrorEventAndItsText() throws Exception {
		// Before any failure, getLastError reads "none".
		assertEquals("none", call(context, "getLastError").getAsString());
		// "[bad]" is not a usable host name. The failure surfaces on the send thread as an error
		// event, whose text names the host.
		call(context, "udpSendIt", FREObject.newObject("[bad]"), number(peer.getLocalPort()), bytes("x".getBytes()), number(0));
		awaitEvent("error");
		assertTrue(call(context, "getLastError").getAsString().contains("bad"));

		// The failed send's socket is closed, so the next send to the port makes one that reads replies.
		String key = peer.getLocalPort() + "s-";
		// The socket is stored under the port followed by "s-", for example "40000s-". The loop
		// waits up to about five seconds for it to report closed.
		for (int i = 0; i < 500 && !context.UDPSocket.get(key).isClosed(); i++) {
			Thread.sleep(10);
		}
		call(context, "udpSendIt", FREObject.newObject("127.0.0.1"), number(peer.getLocalPort()), bytes("y".getBytes()), number(0));
		// receive(peer) takes the "y" datagram, and "z" goes back to its source. A send event
		// shows that the new socket reads replies.
		peer.send(new DatagramPacket("z".getBytes(), 1, receive(peer).getSocketAddress()));
		awaitEvent("send");
	}

	@Test
	public void reportsWifiAddressMaskAndSupport() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(LOOPBACK);
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("127.0.0.1", call(context, "getIPAddress").getAsString());
		assertEquals("255.0.0.0", call(context, "getSubnetMask").getAsString());

		// isSupported follows the shadowed package manager's Wi-Fi feature, checked both ways.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		assertTrue(call(context, "isSupported").getAsBool());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
		assertFalse(call(context, "isSupported").getAsBool());
		// suspend and wakeup both give null.
		assertNull(call(context, "suspend"));
		assertNull(call(context, "wakeup"));
	}

	@Test
	public void createEMailStartsAChooserWithTheMail() throws Exception {
		// Recipient, subject, body and attachment path, in that order.
		call(context, "createEMail", FREObject.newObject("a@example.com"), FREObject.newObject("Snapshot"),
				FREObject.newObject("see attachment"), FREObject.newObject("/sdcard/snap.jpg"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail itself sits inside the chooser as EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "a@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Snapshot", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("see attachment", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File("/sdcard/snap.jpg")), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// An empty attachment path must leave EXTRA_STREAM out.
		call(context, "createEMail", FREObject.newObject("a@example.com"), FREObject.newObject("Hi"),
				FREObject.newObject("text"), FREObject.newObject(""));
		mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveSnapshotWritesTheRotatedPictureIntoCam() throws Exception {
		File original = new File(activity.getCacheDir(), "snap.jpg");
		// A plain 640x480 JPEG in the cache directory serves as the snapshot.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", original);

		// Rotation 90 and EXIF header length 0. The result is the path of the rotated file.
		String path = call(context, "saveSnapshot", FREObject.newObject(original.getPath()), number(90), number(0)).getAsString();
		File rotated = new File(path);
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cam/snap.jpg"), rotated);
		assertFalse(original.exists());
		BufferedImage picture = ImageIO.read(rotated);
		assertNotNull(picture);
		// A 90-degree turn swaps width and height, so 640x480 becomes 480x640.
		assertEquals(480, picture.getWidth());
		assertEquals(640, picture.getHeight());
	}

	@Test
	public void theActivityOpens() {
		UDPNativeAndroidActivity screen = Robolectric.buildActivity(UDPNativeAndroidActivity.class).setup().get();
		// The sample activity opens, and its content view holds exactly one child.
		assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
	}
}
