// Stand-in for the licence server app (sdt.brc.lic), which can't be had: its Messenger answers
// every request with a refusal, a reply of type 300001 for the request's id with no licence data.
package sdt.brc.lic;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class SDToolkitLicenseService extends Service {

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message request) {
			Bundle refusal = new Bundle();
			refusal.putLong("*MSGUID*", request.getData().getLong("*MSGUID*"));
			refusal.putInt("*TYPE*", 300001);
			Message reply = Message.obtain(null, 300001);
			reply.setData(refusal);
			try {
				request.replyTo.send(reply);
			} catch (RemoteException e) {
				// the client is gone
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
