package sdt.barcode.android.licensing;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.Hashtable;

/**
 * LicenseServiceConnector class manages the communications between the license
 * service and its clients.
 *
 */
public class LicenseServiceConnector 
{
	/**
	 * Set once a debugger has attached to the process.
	 */
	static boolean ready = false;
	private static final byte[] dataBlob = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static Thread debugWaiter = new Thread(new DebugWaitRunnable());
	static {
		// Waits in the background for a debugger to attach.
		debugWaiter.start();
	}
	
	private Context context = null;
	private Object lock = new Object();
    LicenseStatusListener stateListener = null;
    Messenger serviceMessenger = null;
    // 0 = disconnected, 1 = binding, 2 = bound, 3 = unbinding
    volatile int state = 0;
    private long bindStartTime = 0;
    private long bindTimeout = 10 * 1000;
    String status = "";
    
	Hashtable pendingRequests = new Hashtable();

	//  This is the communicator for the client. i.e. this user interface.
    final Messenger replyMessenger = new Messenger(new ReplyHandler(this));

    private ServiceConnection connection = new LicenseServiceConnection(this); 

    /**
     * This method tells whether a debugger has attached.
     * @return true once a debugger has attached; false otherwise.
     */
    public static boolean isReady() { return ready; }
    
	public LicenseServiceConnector(Context c)
    {
    	context = c;	
    }

    
    /**
     * Send the request to the service.
     * @param req license request or response corresponding to the request
     * @return true is messege has been sent; false otherwise.
     */
    public boolean sendRequest(LicenseRequest req)
    {
    	boolean rc = false;

        if ( req != null && serviceMessenger != null 
        		&& state == 2 )
        {
        	// The request is recorded before sending, so it stays pending even if the send fails.
        	pendingRequests.put(req.msgId, req);
        	
        	try 
	    	{
    			// The request type becomes the message code; replies come back through
    			// replyMessenger.
    			Message msg = Message.obtain(null, req.type);
	    		msg.replyTo = replyMessenger;
	    		Bundle b = new Bundle();
	    		req.writeToBundle(b);
	    		msg.setData(b);;
	    		serviceMessenger.send(msg);
	    		
	    		rc = true;
	        } 
    		catch (RemoteException e) 
	        {
	            // sending failed; report false
	        } 
	    }
            	
    	return rc;
    }
	
    /**
     * Binds with the service.
     * @param l the status change listener
     * @return true if the binding succeeds; false otherwise.
     */
	public boolean bindService(LicenseStatusListener l)
	{
		boolean rc = false;
		Log.d("SDTBRCS", "A114 => 4.1.1");
		// Only a disconnected connector starts a bind; calls while binding or bound return false
		// without notifying.
		if ( state == 0 )
		{
			Log.d("SDTBRCS", "A114 => 4.1.2");
			// Recorded for the bind timeout, which nothing here checks yet.
			bindStartTime = System.currentTimeMillis();	
			try
			{
			    Intent intent = new Intent();
			    // Binds by explicit package and class name, so the service app must be installed.
			    intent.setClassName("sdt.brc.lic", "sdt.brc.lic.SDToolkitLicenseService");
			    rc = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
				if ( rc == true )
			    {
					Log.d("SDTBRCS", "A114 => 4.1.3");
			    	// Binding stays in state 1 until onServiceConnected moves it to 2.
			    	state = 1;
			    	status = "Binding....";
			    }	
			    else
			    {
			    	Log.d("SDTBRCS", "A114 => 4.1.4");
			    	state = 0;
			    	status = "Failed to connect";
			    }
				
				Log.d("SDTBRCLC", status);
				
				// The listener is replaced on every bind attempt, including a failed one.
				stateListener = l;
				if ( stateListener != null )
				{
					Log.d("SDTBRCS", "A114 => 4.1.5");
					stateListener.onStateChanged(state);
				}

			}
			catch(Exception ex)
			{
				Log.d("SDTBRCS", "Binding exception: " + ex.getMessage() );
				// On an exception the listener is not updated and false is returned.
				state = 0;
			}
		}			
		
		return rc;
	}
	
	/**
	 * Ends the exchange: pending requests are dropped and the service is unbound, so that the next
	 * check binds afresh.
	 */
	public void finishRequest()
	{
		pendingRequests.clear();
		unbindService();
	}

	public void unbindService()
	{
		if ( state == 2 )
		{
			// Only a bound connector unbinds; a connector still binding is left as is.
			context.unbindService(connection);
			state = 3;
			status = "Unbinding....";
			// The listener sees state 3 before it is reset to 0, with no separate disconnect
			// callback.
			if ( stateListener != null )
				stateListener.onStateChanged(state);
			state = 0;
			status = "Not Connected";
			Log.d("SDTBRCLC", status);
		}
	}
	
}
