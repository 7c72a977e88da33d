/*
 * Checks the push inbox as AIR sees it: entries are written with PushNotificationInbox and read
 * back as a JSON array string through the extension's getInbox. Each test gets a new activity and
 * context from load. The cases cover newest-first order, clearing, moving a file left on external
 * storage, the 50-entry cap, multi-byte text split across chunks, and a stored file that cannot be
 * parsed.
 */
package com.midedor.nativeExtensions;

import static host.AirHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.adobe.fre.FREContext;

import host.AirHost;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationInboxTest {

	private Context app;
	private FREContext context;

	@Before
	public void load() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		app = activity.getApplicationContext();
		context = AirHost.load(new PushNotificationExtension(), activity);
	}

	/**
	 * Parsing the returned text lets the tests read single fields instead of comparing whole
	 * strings.
	 */
	private JSONArray inbox() throws Exception {
		return new JSONArray(call(context, "getInbox").getAsString());
	}

	@Test
	public void getInboxGivesStoredEntriesNewestFirst() throws Exception {
		// An inbox that was never written reads as the literal empty array.
		assertEquals("[]", call(context, "getInbox").getAsString());
		// Each add uses a new PushNotificationInbox, so the entries have to last in storage rather
		// than in one object's memory.
		new PushNotificationInbox(app).add("Erste", "eins", "g1");
		new PushNotificationInbox(app).add("Zweite", "zwei", "g2");

		JSONArray entries = inbox();
		assertEquals(2, entries.length());
		assertEquals("Zweite", entries.getJSONObject(0).getString("title"));
		assertEquals("g1", entries.getJSONObject(1).getString("gw_id"));
	}

	@Test
	public void clearEmptiesTheInboxForTheNextReader() throws Exception {
		new PushNotificationInbox(app).add("Erste", "eins", "g1");
		// clear also goes through a separate object, and getInbox must still see it.
		new PushNotificationInbox(app).clear();
		assertEquals("[]", call(context, "getInbox").getAsString());
	}

	@Test
	public void aFileLeftOnExternalStorageMovesIntoAppStorage() throws Exception {
		File old = new File(Environment.getExternalStorageDirectory(), "PushNotifications");
		old.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(old);
		out.write("[{\"title\":\"Alt\",\"body\":\"b\",\"gw_id\":\"g\"}]".getBytes("UTF-8"));
		out.close();

		// The first read finds the old file's entry and moves the file.
		assertEquals("Alt", inbox().getJSONObject(0).getString("title"));
		assertFalse(old.exists());
		// A second read still gives one entry, so the moved data is not added twice.
		assertEquals(1, inbox().length());
	}

	@Test
	public void aFullInboxKeepsTheNewestMaxEntries() throws Exception {
		PushNotificationInbox pushInbox = new PushNotificationInbox(app);
		// 51 adds against a cap of 50 drop the oldest, n1. That leaves n51 at index 0 and n2 at
		// index 49.
		for (int i = 1; i <= 51; i++) {
			pushInbox.add("n" + i, "body", "g");
		}
		JSONArray entries = inbox();
		assertEquals(50, entries.length());
		assertEquals("n51", entries.getJSONObject(0).getString("title"));
		assertEquals("n2", entries.getJSONObject(49).getString("title"));
	}

	@Test
	public void umlautsAcrossTheChunkBoundaryReadBackWhole() throws Exception {
		StringBuilder body = new StringBuilder();
		// Each umlaut takes two bytes in UTF-8, so 700 of them make a 1400-byte body, enough to
		// cross a 1024-byte boundary.
		for (int i = 0; i < 700; i++) {
			body.append("äöü".charAt(i % 3));
		}
		// The body starts at an odd byte offset, so byte 1024 falls inside a two-byte character.
		new PushNotificationInbox(app).add("Tx", body, "g");
		assertEquals(body.toString(), inbox().getJSONObject(0).getString("body"));
	}

	@Test
	public void anUnparsableStoredFileGivesAnEmptyInbox() throws Exception {
		// Written into app-private storage under the same name, so getInbox meets content that is
		// not JSON.
		FileOutputStream out = app.openFileOutput("PushNotifications", Context.MODE_PRIVATE);
		out.write("{not json".getBytes("UTF-8"));
		out.close();
		assertEquals("[]", call(context, "getInbox").getAsString());
	}
}
