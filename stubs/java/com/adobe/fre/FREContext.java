// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): only what the extensions call,
// plus setActivity and getStatusEvents, the host's side.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
	private Activity activity;
	private final List<String[]> statusEvents = new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** The activity that the host attached. */
	public Activity getActivity() {
		// Null until the host calls setActivity, unlike AIR, which supplies its own activity.
		return activity;
	}

	/** Kept for the host, which reads each (code, level) with getStatusEvents. */
	public void dispatchStatusEventAsync(String code, String level) {
		synchronized (statusEvents) {
			statusEvents.add(new String[] { code, level });
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public List<String[]> getStatusEvents() {
		synchronized (statusEvents) {
			return new ArrayList<String[]>(statusEvents);
		}
	}
}
