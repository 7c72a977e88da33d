/*
 * Robolectric tests call a system extension's functions by name through AirHost.call on a freshly
 * set-up Activity. They cover package lookup, app launching through a launcher activity, build and
 * device details, and byte encryption bound to a name, whose keys sit in a private file called
 * keyStore. load() builds a new handler and context for every test, so only files the activity
 * writes can carry between calls, and the encryption tests rely on that file.
 */
package de.cyrazo.nativeExtensions.system;

import static host.AirHost.bytes;
import static host.AirHost.bytesOf;
import static host.AirHost.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import host.AirHost;

import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemExtensionTest {

	private Activity activity;
	private FREContext context;

	@Before
	public void load() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = AirHost.load(new NativeExtensionHandler(), activity);
	}

	/**
	 * Wraps a Java string as an FREObject, the form that string arguments take in these calls.
	 */
	private static FREObject text(String value) throws Exception {
		return FREObject.newObject(value);
	}

	@Test
	public void isInstalledAnswersForInstalledAndMissingApps() throws Exception {
		// The activity's own package is installed without any setup, so it serves as the positive
		// case; a call with no argument gives null rather than false.
		assertTrue(call(context, "isInstalled", text(activity.getPackageName())).getAsBool());
		assertFalse(call(context, "isInstalled", text("com.example.missing")).getAsBool());
		assertNull(call(context, "isInstalled"));
	}

	@Test
	public void startApplicationLaunchesAnInstalledApp() throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.viewer";
		// A launchable app needs three entries in the shadow package manager: the package, an
		// activity in it, and a MAIN/LAUNCHER intent filter on that activity.
		shadowOf(activity.getPackageManager()).installPackage(app);
		ComponentName main = new ComponentName("com.example.viewer", "com.example.viewer.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

		assertTrue(call(context, "startApplication", text("com.example.viewer")).getAsBool());
		// Robolectric records started intents instead of running them, so the recorded component
		// shows which activity the extension chose.
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void startApplicationRefusesMissingAppsAndAppsWithoutLauncher() throws Exception {
		assertFalse(call(context, "startApplication", text("com.example.missing")).getAsBool());
		PackageInfo service = new PackageInfo();
		service.packageName = "com.example.service";
		// This package has no activity or launcher filter, so it exercises the second refusal
		// after the missing package.
		shadowOf(activity.getPackageManager()).installPackage(service);
		assertFalse(call(context, "startApplication", text("com.example.service")).getAsBool());
		assertNull(call(context, "startApplication"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void reportsVersionsAndDevice() throws Exception {
		// Writes a known Android ID so that getDeviceId has a fixed value to compare with.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// getShortVersion reports the SDK level as text, for example "28" on API 28, while
		// getVersion gives the release string.
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), call(context, "getShortVersion").getAsString());
		assertEquals(Build.VERSION.RELEASE, call(context, "getVersion").getAsString());
		assertEquals(Build.MODEL, call(context, "getDeviceName").getAsString());
		assertEquals("a1b2c3", call(context, "getDeviceId").getAsString());
	}

	@Test
	public void encryptedBytesDecryptUnderTheSameNameInALaterContext() throws Exception {
		byte[] input = "Geheimnis".getBytes("UTF-8");
		FREObject secret = call(context, "encryptByteArray", bytes(input), text("account"));
		// This checks only that the plain text does not appear as-is in the returned bytes.
		assertFalse(new String(bytesOf(secret), "UTF-8").contains("Geheimnis"));

		// A second handler and context over the same activity still decrypt, so the key under
		// "account" is not tied to the first context.
		FREContext later = AirHost.load(new NativeExtensionHandler(), activity);
		assertArrayEquals(input, bytesOf(call(later, "decryptByteArray", secret, text("account"))));
		assertTrue(activity.getFileStreamPath("keyStore").exists());
	}

	@Test
	public void aKeyStoreFileThatFailsToLoadIsNotOverwritten() throws Exception {
		byte[] stored = "not a key store".getBytes("UTF-8");
		FileOutputStream out = activity.openFileOutput("keyStore", Context.MODE_PRIVATE);
		out.write(stored);
		out.close();
		// Encryption gives null rather than replacing the unreadable file, and the file keeps
		// exactly the bytes written above.
		assertNull(call(context, "encryptByteArray", bytes(stored), text("account")));
		assertArrayEquals(stored, Files.readAllBytes(activity.getFileStreamPath("keyStore").toPath()));
	}

	@Test
	public void anotherNameOrMissingArgumentsGiveNoBytes() throws Exception {
		FREObject secret = call(context, "encryptByteArray", bytes("Geheimnis".getBytes("UTF-8")), text("account"));
		// Decrypting under a different name gives no byte array, though the test does not require
		// null here.
		assertFalse(call(context, "decryptByteArray", secret, text("other")) instanceof FREByteArray);
		// Without the name, encryptByteArray still returns an object whose string value is null,
		// whereas decryptByteArray returns null itself.
		assertNull(call(context, "encryptByteArray", secret).getAsString());
		assertNull(call(context, "decryptByteArray", secret));
	}
}
