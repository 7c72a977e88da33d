package com.midedor.nativeExtensions;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationInbox
{
	private static String PUSH_STORAGE_FILE = "PushNotifications";
	private static int MAX_ENTRY_COUNT = 50;
	
	private Context _context;
	private JSONArray pnInbox;
	
	/**
	 * The empty array is set before reading, so a missing or unparsable file leaves an empty
	 * inbox.
	 */
	public PushNotificationInbox(Context ctx) {
		pnInbox = new JSONArray();
		this._context = ctx;
		// Migration must run before read so entries from the external file are loaded on the first
		// call.
		convertPushNotificationStorage();
		read();
	}
	
	// converts prior PushNotification storage from external storage to app internal
	private void convertPushNotificationStorage() {
		File inFile = new File(Environment.getExternalStorageDirectory(), PUSH_STORAGE_FILE);
		
		try {
			if(inFile.exists()) {
				byte[] buffer = new byte[1024];
				
				// Overwrites any internal file of the same name, so migrated data replaces what
				// was stored privately.
				try (FileInputStream inputstream = new FileInputStream(inFile);
						FileOutputStream out = _context.openFileOutput(PUSH_STORAGE_FILE, Context.MODE_PRIVATE)) {
					// copy data on to app private space..
					int byteCount;
					while ((byteCount = inputstream.read(buffer, 0, buffer.length)) != -1) {
						out.write(buffer, 0, byteCount);
					}
				}
					
				// .. and remove file
				inFile.delete();
			}
		} catch (FileNotFoundException e) {
			Log.d("INBOX", "(read) FileNotFoundException");
		} catch (IOException e) {
			Log.d("INBOX", "(read) IOException");
		}
	}
	
	public void add(CharSequence title, CharSequence body, CharSequence gw_id) {
		JSONObject pushInfo = new JSONObject();
		
		try {
			pushInfo.put("title", title);
			pushInfo.put("body", body);
			pushInfo.put("gw_id", gw_id);
			pushInfo.put("timestamp", new Date().getTime());
			
			// create a tmp array list and check available store
			JSONArray tmp = new JSONArray();
			
			// add new one first
			tmp.put(pushInfo);
			
			// and add remaining data
			for(int ix = 0; ix < pnInbox.length(); ix++) {
				// The check runs before each put, so a full inbox keeps MAX_ENTRY_COUNT entries.
				if(tmp.length() >= MAX_ENTRY_COUNT) {
					break;
				}
				tmp.put(pnInbox.get(ix));
			}
			pnInbox = tmp;
			
			// Every add rewrites the whole file; a write failure is only logged and the in-memory
			// list keeps the change.
			store();
		} catch (JSONException ex) {
			// do nothing
		}
	}
	
	@Override
	public String toString() {
		return pnInbox.toString();
	}
	
	public void clear() {
		pnInbox = new JSONArray();
		store();
	}
	
	private int read() {
		try (FileInputStream inputstream = _context.openFileInput(PUSH_STORAGE_FILE)) {
			byte[] buffer = new byte[1024];
			
			ByteArrayOutputStream pnInboxData = new ByteArrayOutputStream();
			// read the inputstream to given byte array, start from the 'start' position
			// in the byte array and read a maximum of 'len' bytes. The method returns -1
			// if there is no more data because the end of the stream has been reached.
			while (true) {
				int byteCount = inputstream.read(buffer, 0, buffer.length);
				if(byteCount != -1) {
					// The bytes are decoded once, after the whole file is read, so a multi-byte
					// character split across a 1024-byte boundary stays whole.
					pnInboxData.write(buffer, 0, byteCount);
				} else {
					break;
				}
			}
			// On a parse error the previous array is kept, which is the empty one set in the
			// constructor.
			pnInbox = new JSONArray(pnInboxData.toString());
			
			Log.d("INBOX", "(read) JSONArray count: "+ pnInbox.length() + " DATA = " + pnInbox.toString());
		} catch (FileNotFoundException e) {
			Log.d("INBOX", "(read) FileNotFoundException");
		} catch (JSONException e) {
			Log.d("INBOX", "(read) JSONException");
		} catch (IOException e) {
			Log.d("INBOX", "(read) IOException");
		}
		
		return pnInbox.length();
	}
	
	private void store() {
		try (FileOutputStream outputstream = _context.openFileOutput(PUSH_STORAGE_FILE, Context.MODE_PRIVATE)) {
			outputstream.write(pnInbox.toString().getBytes());
		} catch (FileNotFoundException e) {
			Log.d("INBOX", "(write) FileNotFoundException");
		} catch (IOException e) {
			Log.d("INBOX", "(write) IOException");
		}
	}
	
	private void remove(int idx) {
		// Entries that are not JSON objects are dropped here, so removing one index also discards
		// them.
		List<JSONObject> objs = asList();
		
		// An out-of-range index leaves the inbox unchanged; nothing is stored after removal.
		if (idx < 0 || idx >= objs.size()) {
			return;
		}
		objs.remove(idx);
		
		pnInbox = new JSONArray();
		for (JSONObject obj : objs) {
			pnInbox.put(obj);
		}
	}
	
	private List<JSONObject> asList() {
		int len = pnInbox.length();
		List<JSONObject> result = new ArrayList<JSONObject>(len);

		for (int ix = 0; ix < len; ix += 1) {
			JSONObject obj = pnInbox.optJSONObject(ix);
			if (obj != null) {
				result.add(obj);
			}
		}
		
		return result;
	}
}
