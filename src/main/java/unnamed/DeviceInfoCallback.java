/*
 * Receives the result of the device name lookup started by the splash screen and writes the
 * manufacturer, market name and codename to the verbose log under the splash activity's tag.
 */
package unnamed;

import android.util.Log;

import com.valtarel.paid.SplashActivity;
import com.valtarel.util.DeviceName;

public class DeviceInfoCallback implements DeviceName.Callback {

    final SplashActivity activity;

    public DeviceInfoCallback(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onFinished(DeviceName.DeviceInfo info, Exception error) {

        String manufacturer = info.manufacturer;
        String name = info.marketName;
        String model = info.model;
        String codename = info.codename;
        info.getName();

        // Each value is followed by one space, so the logged message ends with a trailing space.
        Log.v(SplashActivity.getTag(), ("Device: "
                + manufacturer + " "
                + name + " "
                + codename + " ")
        );
    }
}
