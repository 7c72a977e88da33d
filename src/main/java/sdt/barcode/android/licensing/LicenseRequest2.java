package sdt.barcode.android.licensing;

import android.os.Bundle;

/**
 * A license request for one product; the reply carries the license data.
 */
public class LicenseRequest2 extends LicenseRequest 
{
	public String productCode = "";
	/**
	 * Null until a reply fills it in.
	 */
	public String licenseData = null;
	
	public LicenseRequest2()
	{
		type = 300001;
	}
	
	@Override
	public void writeToBundle(Bundle b)
	{
		// Base fields first; the keys below must match readFromBundle for a reply to read back.
		super.writeToBundle(b);
		b.putString("*PRODUCT*", productCode);
		b.putString("*LICDATA*", licenseData);
	}
	
	@Override
	public void readFromBundle(Bundle b)
	{
		super.readFromBundle(b);
		productCode = b.getString("*PRODUCT*");
		licenseData = b.getString("*LICDATA*");
	}
}
