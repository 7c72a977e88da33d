package sdt.barcode.android.licensing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

class LicenseServiceConnection implements ServiceConnection 
{
	final LicenseServiceConnector owner;
	
	LicenseServiceConnection(LicenseServiceConnector c)
	{
		owner = c;
	}
	
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // This is called when the connection with the service has been
        // established; the service is reached through a Messenger.
        owner.serviceMessenger = new Messenger(service);
        owner.status = "Attached.";
        Log.d("SDTBRCLC", "Remote service connected!!!");
        owner.state = 2;
        
        if ( owner.stateListener != null )
			owner.stateListener.onStateChanged(owner.state);

     }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been lost.
    	owner.serviceMessenger = null;
        owner.status = "Disconnected.";
        owner.state = 0;
        if ( owner.stateListener != null )
			owner.stateListener.onStateChanged(owner.state);
            		
        Log.d("SDTBRCLC", owner.status);
    }
}
