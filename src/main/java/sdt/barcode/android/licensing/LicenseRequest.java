package sdt.barcode.android.licensing;

import android.os.Bundle;

/**
 * <code>LicenseRequest</code> is used to facilitate communication with the 
 * license service. This class defines an addressable message to be sent out.
 */
public class LicenseRequest 
{
	/**
	 * type of the request.
	 */
	public int type = 0;
	
	/**
	 * unique ID used by the communications module to distinguishing one request
	 * from another.
	 */
	public long msgId = 0;

	/**
	 * the listener that will be notified when the result arrive.
	 */
	public LicenseResultListener listener = null;
	
	/**
	 * Creates a request of the default type, identified by the current time.
	 */
	public LicenseRequest()
	{
		// The type doubles as the Message "what" code when the request is sent.
		type = 300000;
		// Two requests created in the same millisecond share an id and replace each other in the
		// pending table.
		msgId = System.currentTimeMillis(); 
	}
	
    public void writeToBundle(Bundle b)
    {
    	// These keys must match readFromBundle; a missing key reads back as zero.
    	b.putLong("*MSGUID*", msgId);
    	b.putInt("*TYPE*", type);
    }

    public void setListener(LicenseResultListener l)
    {
    	listener = l;  	
    }
    
    public void readFromBundle(Bundle b)
    {
    	msgId = b.getLong("*MSGUID*");
    	type = b.getInt("*TYPE*");
    }
    
}
