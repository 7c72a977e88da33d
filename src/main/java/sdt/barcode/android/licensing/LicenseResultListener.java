package sdt.barcode.android.licensing;

/**
 * Notified with a request once the license service has answered it.
 */
public interface LicenseResultListener 
{
	/**
	 * req is the request that was sent, now holding the reply's fields.
	 */
	void onLicenseResponse(LicenseRequest req);
}
