package sdt.barcode.android.licensing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the license service's replies: finds the pending request by the reply's message id,
 * reads the reply into it and hands it to its listener.
 */
class ReplyHandler extends Handler 
{
	final LicenseServiceConnector owner;
	
	ReplyHandler(LicenseServiceConnector c)
	{
		// The main looper, so listeners are called on the main thread.
		super(Looper.getMainLooper());
		owner = c;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		long msgId = msg.getData().getLong("*MSGUID*");
		// A reply whose id matches no pending request is ignored.
		LicenseRequest req = (LicenseRequest) owner.pendingRequests.get(msgId);
		
		if ( req != null )
		{
			req.readFromBundle(msg.getData());
			if ( req.listener != null )
				req.listener.onLicenseResponse(req);
		}
	}
}
