package com.valtarel.weather_charts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.paid.Mail;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

/**
 * Requests the weather chart chosen in GetWeatherChartActivity: request method 1 downloads it
 * directly (WeatherChartDownload), any other method asks Saildocs for it by e-mail ("send <url>"),
 * through the mail app or, when set, the XGate / AxcessPoint local mail servers.
 */
public class WeatherChartRequest {
    private static final String TAG = WeatherChartRequest.class.getSimpleName();
    static final String SAILDOCS_ADDRESS = "query@weatherfiles.example";

    private final Activity activity;
    private final Context context;
    private final WeatherChart chart;

    public WeatherChartRequest(Activity activity, int requestMethod, int chartId) {
        this.activity = activity;
        this.context = SailGribApp.getAppContext();
        // the charts table as GetWeatherChartActivity imported it (a re-import would renumber the ids)
        this.chart = new DB_weather_charts(false).getWeatherchart(chartId);
        // A chart whose URL is null is treated as not found, and nothing is downloaded or mailed.
        if (chart.getUrl() == null) {
            Log.e(TAG, "no weather chart with id " + chartId);
            return;
        }
        if (requestMethod == 1) {
            new WeatherChartDownload(activity, context, chart, chart.getFile_name());
        } else {
            sendMail();
        }
    }

    /**
     * For a chart URL u, the body is the single line "send u"; the chart's file name becomes the
     * subject.
     */
    static String buildMailBody(WeatherChart chart) {
        return "send " + chart.getUrl();
    }

    private void sendMail() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String body = buildMailBody(chart);
        boolean xgate = prefs.getBoolean("xgate", false);
        boolean axcessPoint = prefs.getBoolean("axcess_point", false);
        // With neither local server enabled, the user picks the mail app and sends the message;
        // nothing here learns whether it was sent.
        if (!xgate && !axcessPoint) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SAILDOCS_ADDRESS});
            intent.putExtra(Intent.EXTRA_SUBJECT, chart.getFile_name());
            intent.putExtra(Intent.EXTRA_TEXT, body);
            activity.startActivity(Intent.createChooser(intent, "email ..."));
            return;
        }
        // When both preferences are on, XGate is used, since every choice below tests xgate first.
        // An unset address gives an empty sender.
        final String from = xgate ? prefs.getString("xgate_email_address", "") : prefs.getString("axcess_point_email_address", "");
        // The mail goes to port 8025 for XGate and to 9025 for AxcessPoint, both on the local
        // host.
        final String port = xgate ? "8025" : "9025";
        final int okText = xgate ? R.string.ok_send_email_from_xgate : R.string.ok_send_email_from_axcess_point;
        final int errText = xgate ? R.string.error_send_email_from_xgate : R.string.error_send_email_from_axcess_point;
        // The send runs off the UI thread in doInBackground, and onPostExecute runs back on the UI
        // thread, where the Toast can be shown.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    Mail mail = new Mail("usr", "pwd", "127.0.0.1", port);
                    mail.setTo(new String[]{SAILDOCS_ADDRESS});
                    mail.setFrom(from);
                    mail.setSubject(chart.getFile_name());
                    mail.setBody(body);
                    return mail.send();
                } catch (Exception e) {
                    Log.e(TAG, "mail not sent: " + e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                Toast.makeText(context, context.getString(sent ? okText : errText), Toast.LENGTH_LONG).show();
            }
        }.execute();
    }
}
