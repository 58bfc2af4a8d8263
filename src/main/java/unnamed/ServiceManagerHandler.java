package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtarel.util.ServiceManager;

/**
* The custom Handler class that receives messages from the service
* It forwards the messages to the Handler held by the ServiceManager
*/
public class ServiceManagerHandler extends Handler {
	
	final ServiceManager manager;
	
	private ServiceManagerHandler(ServiceManager aManager) {
		manager = aManager;
	}

	// The second argument is not used
	public ServiceManagerHandler(ServiceManager aManager, ServiceManagerConnection aConnection) {
		this(aManager);
	}

	@Override
	public void handleMessage(Message msg) {
		// This method is called when a message is received
		// We pass the message onto the main Handler
		
		if (ServiceManager.getHandler(manager) != null) {    
	        if (ServiceManager.isServiceStarted(manager))
	            Log.d("ServiceHandler", "Incoming message. Passing to handler: "+msg);
	    	
	    	ServiceManager.getHandler(manager).handleMessage(msg);
		}
	}
};
