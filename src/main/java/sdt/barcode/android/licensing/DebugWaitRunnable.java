package sdt.barcode.android.licensing;

import android.os.Debug;

final class DebugWaitRunnable implements Runnable {
	@Override
	public void run()
	{
		// Blocks this background thread until a debugger attaches, possibly forever; where debugging
		// is not enabled it returns at once, with no debugger.
		Debug.waitForDebugger();
		// Not volatile, so readers on other threads may see the change late.
		LicenseServiceConnector.ready = Debug.isDebuggerConnected();
	}
}
