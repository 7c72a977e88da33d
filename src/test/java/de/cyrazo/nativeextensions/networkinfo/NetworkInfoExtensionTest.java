/*
 * Robolectric tests check isInternetReachable against the active network that the shadow
 * ConnectivityManager reports, and check that isSupported answers false.
 */
package de.cyrazo.nativeextensions.networkinfo;

import static host.AirHost.call;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.fre.FREContext;

import host.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoExtensionTest {

	private FREContext context;
	private ConnectivityManager connectivity;

	@Before
	public void load() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = AirHost.load(new NativeExtensionHandler(), activity);
		// Kept so each test can replace the active network through its shadow before it calls the
		// extension.
		connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Builds an available Wi-Fi NetworkInfo whose coarse state is CONNECTED only for the CONNECTED
	 * detailed state and DISCONNECTED otherwise, so the two state fields agree.
	 */
	private void activeNetwork(NetworkInfo.DetailedState state) {
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state,
				ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED
						? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void internetIsReachableOnlyWithAConnectedActiveNetwork() throws Exception {
		activeNetwork(NetworkInfo.DetailedState.CONNECTED);
		assertTrue(call(context, "isInternetReachable").getAsBool());
		activeNetwork(NetworkInfo.DetailedState.DISCONNECTED);
		assertFalse(call(context, "isInternetReachable").getAsBool());
	}

	@Test
	public void noActiveNetworkIsNotReachable() throws Exception {
		// A null active network must give false, not an error.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(call(context, "isInternetReachable").getAsBool());
	}

	@Test
	public void isSupportedAnswersFalseAsWritten() throws Exception {
		// No network is set up here, and the expected answer is false.
		assertFalse(call(context, "isSupported").getAsBool());
	}
}
