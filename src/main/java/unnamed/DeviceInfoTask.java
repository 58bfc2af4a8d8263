/*
 * Runnable that looks up device info for the request's context, codename and model, keeps either
 * the result or the exception thrown, then posts a FinishNotifier to the request's handler so the
 * callback runs on that handler's thread.
 */
package unnamed;

import com.valtarel.util.DeviceName;

public final class DeviceInfoTask implements Runnable {

    final DeviceName.Request request;
    final DeviceName.Callback callback;
    DeviceName.DeviceInfo deviceInfo;
    Exception error;

    public DeviceInfoTask(DeviceName.Request request, DeviceName.Callback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            this.deviceInfo = DeviceName.getDeviceInfo(request.context, request.codename, request.model);
        } catch (Exception e) {
            this.error = e;
        }
        // Reached whether or not the lookup threw, so the callback gets either the info or the
        // error.
        this.request.handler.post(new FinishNotifier(DeviceInfoTask.this));

    }
}
