/*
 * Runnable that writes the string passed at construction to the info log under the activity's tag,
 * after the prefix "license check : ".
 */
package unnamed;

import android.util.Log;

import com.valtarel.paid.MainActivity;

public class LicenseCheckLogger
        implements Runnable
{

    public LicenseCheckLogger(MainActivity mainactivity, String s)
    {
        activity = mainactivity;
        licenseKey = s;
    }

    public void run()
    {
        Log.i(MainActivity.getTag(), (new StringBuilder()).append("license check : ").append(licenseKey).toString());
    }

    final MainActivity activity;
    final String licenseKey;
}
