package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.valtarel.util.AbstractService;

/**
 * Handler of the messages a bound client sends to an AbstractService: 9991 registers the
 * client's reply Messenger, 9992 unregisters it, every other message goes to
 * onReceiveMessage of the service.
 */
public class IncomingHandler extends Handler {

    static final int MSG_REGISTER_CLIENT = 9991;
    static final int MSG_UNREGISTER_CLIENT = 9992;

    final AbstractService service;

    public IncomingHandler(AbstractService service, Object unused) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                if (msg.replyTo != null && !AbstractService.getClients(service).contains(msg.replyTo))
                    AbstractService.getClients(service).add(msg.replyTo);
                break;
            case MSG_UNREGISTER_CLIENT:
                AbstractService.getClients(service).remove(msg.replyTo);
                break;
            default:
                service.onReceiveMessage(msg);
        }
    }
}
