package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.valtarel.util.ServiceManager;

/**
* The custom ServiceConnection class that handles
* the connection to the bound service
*/
public class ServiceManagerConnection implements ServiceConnection {
	
	final ServiceManager manager;
	
	public ServiceManagerConnection(ServiceManager aManager) {
		manager = aManager;
	}
	
	// Once the service is bound and the ServiceConnection is established
	@Override
	public void onServiceConnected(ComponentName className, IBinder iservice) {
		// Construct the Messenger used to communicate with the service
		ServiceManager.setServiceMessenger(manager, new Messenger(iservice));
		// We are setup
		Log.i("ServiceHandler", "Attached.");
		// Now, we need to send the client Messenger to the service so it can reply to us
		try {
			Message msg = Message.obtain(null, ServiceManager.MSG_REGISTER_CLIENT);
			// Tell the service who to reply to. i.e. us
			msg.replyTo = ServiceManager.getClientMessenger(manager);
			ServiceManager.getServiceMessenger(manager).send(msg);
		} catch (RemoteException e) {
			
		}
	
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		ServiceManager.setServiceMessenger(manager, null);
		Log.i("ServiceHandler", "Disconnected.");
	}
};
