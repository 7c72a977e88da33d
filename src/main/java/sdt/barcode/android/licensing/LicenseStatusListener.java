package sdt.barcode.android.licensing;

/**
 * Notified of each connection state change: 0 = disconnected, 1 = binding, 2 = bound,
 * 3 = unbinding.
 */
public interface LicenseStatusListener 
{
	/**
	 * Called once for each change, with one of the four states above.
	 */
	void onStateChanged(int state);
}
