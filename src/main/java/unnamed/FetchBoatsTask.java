/*
 * Downloads the user's boats in the background and shows them in the login screen's boat spinner.
 * doInBackground calls fetchBoats on a worker thread. fetchBoats resets the activity's shared boat
 * list, sends a GET to the configured server's /api/boats with the stored bearer token, and adds
 * one boat per element of the JSON array, writing a sync log event for each. onPostExecute then
 * runs showBoats on the main thread with that same list. showBoats preselects the boat whose name
 * matches the stored selection, saves its id, shows a count in a toast and rebuilds the spinner's
 * adapter.
 */
package unnamed;

import com.valtarel.paid.R;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.anemomind.AnemomindBoat;
import com.valtarel.anemomind.AnemomindLoginActivity;
import com.valtarel.anemomind.SyncLogEvent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

public class FetchBoatsTask extends AsyncTask<String, Void, ArrayList<AnemomindBoat>> {
    final private AnemomindLoginActivity activity;

    private FetchBoatsTask(AnemomindLoginActivity activity) {
        this.activity = activity;
    }

    public FetchBoatsTask(AnemomindLoginActivity activity, ActivityCallbacks listener) {
        this(activity);
    }

    @Override
    protected ArrayList<AnemomindBoat> doInBackground(String... queryString) {
        return fetchBoats(queryString);
    }

    @Override
    protected void onPostExecute(ArrayList<AnemomindBoat> result) {
        showBoats(result);
    }

    protected ArrayList<AnemomindBoat> fetchBoats(String... queryString) {
        // A fresh list replaces the activity's list before any request, so each run starts empty
        // and a failed run keeps only the boats parsed before the failure.
        AnemomindLoginActivity.setBoats(activity, new ArrayList<>());
        try {
            // The base URL comes from the anemomind_server_url setting, with a built-in default
            // when that setting is not stored.
            URL url = new URL(AnemomindLoginActivity.getSettings(activity).getString("anemomind_server_url", "https://anemolab.com") + "/api/boats");
            Log.i(AnemomindLoginActivity.getLogTag(), "GetBoatsTask - url: " + String.valueOf(url));

            // Firebase Performance's instrument call wraps the connection so the request is
            // measured; the wrapper is cast back to HttpURLConnection.
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            try {
                urlConnection.setRequestProperty("Authorization", "Bearer " + AnemomindLoginActivity.getToken(activity));
                // getResponseCode sends the request and reads the status; the log line below calls
                // it again and gets the cached code.
                int responseCode = urlConnection.getResponseCode();
                Log.i(AnemomindLoginActivity.getLogTag(), "GetBoatsTask - Connection status:" + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());

                // Any status other than 200 leaves the list empty without throwing, so no failure
                // event is logged in that case.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String response = AnemomindLoginActivity.readStream(activity, urlConnection.getInputStream());
                    Log.v(AnemomindLoginActivity.getLogTag(), "GetBoatsTask - Server response: " + response);
                    ArrayList<String> anemomindBoatsNames = new ArrayList<>();

                    // The body must be a JSON array of objects that each have string fields _id
                    // and name; a missing field throws JSONException, the outer catch handles it,
                    // and boats added before that element stay in the list.
                    JSONArray json_array = new JSONArray(response);

                    for (int i = 0; i < json_array.length(); i++) {
                        String idFound = json_array.getJSONObject(i).getString("_id");
                        String boatNameFound = json_array.getJSONObject(i).getString("name");
                        AnemomindBoat boat = new AnemomindBoat(idFound, boatNameFound);
                        boat.setPublic_access(true); // all boats in this list are public
                        AnemomindLoginActivity.getBoats(activity).add(boat);
                        // Every $1 in the string resource is replaced by the boat's name.
                        String msg = AnemomindLoginActivity.getContext(activity).getString(R.string.anemomind_log_boat_found).replace("$1", boat.getName());
                        SyncLogEvent log = new SyncLogEvent(AnemomindLoginActivity.getLogSource(activity), idFound, true, msg, "", System.currentTimeMillis());
                        AnemomindLoginActivity.getSyncLogWriter(activity).write(log);
                        if (AnemomindLoginActivity.getBoatSelected(activity).length() > 0) {
                            anemomindBoatsNames.add(AnemomindLoginActivity.getBoatSelected(activity));
                        }
                        Log.i(AnemomindLoginActivity.getLogTag(), "GetBoatsTask - Found boat: " + boat.toString());
                    }
                }

            } finally {
                // The connection is disconnected whether parsing succeeded or threw, before the
                // outer catch handles any error.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // Covers a malformed URL, network and I/O errors and JSON errors alike; the log event
            // carries the boat id the activity currently holds.
            String msg = AnemomindLoginActivity.getContext(activity).getString(R.string.anemomind_log_connect_failed);
            SyncLogEvent log = new SyncLogEvent(AnemomindLoginActivity.getLogSource(activity), AnemomindLoginActivity.getBoatId(activity), false, msg, "", System.currentTimeMillis());
            AnemomindLoginActivity.getSyncLogWriter(activity).write(log);
            Log.e(AnemomindLoginActivity.getLogTag(), "Could not get all the boats for the user " + e.getMessage());
        }
        // Returns the activity's own list rather than a copy, so onPostExecute and the activity
        // see the same boats.
        return AnemomindLoginActivity.getBoats(activity);
    }

    /**
     * Shows toasts and replaces the spinner adapter, so it must run on the main thread; calling it
     * from onPostExecute ensures that.
     */
    protected void showBoats(ArrayList<AnemomindBoat> anemomindBoats) {
        int positionSelected = 0;
        ArrayList<String> anemomindBoatsNames = new ArrayList<>();
        boolean found = false;

        // Find our boat name given by user
        for (int i = 0; i < anemomindBoats.size(); i++) {
            AnemomindBoat b = anemomindBoats.get(i);
            // Every boat whose name equals the stored selection counts as a match, so with
            // duplicate names the last match sets the id and position, and each match writes its
            // own log event.
            if (b.getName().equals(AnemomindLoginActivity.getBoatSelected(activity))) {
                found = true;
                positionSelected = i;
                AnemomindLoginActivity.setBoatId(activity, b.getId());
                AnemomindLoginActivity.getPrefEditor(activity).putString("anemomind_boat_id", AnemomindLoginActivity.getBoatId(activity));
                AnemomindLoginActivity.getPrefEditor(activity).commit();
                String msg = AnemomindLoginActivity.getContext(activity).getString(R.string.anemomind_log_found_boat).replace("$1", AnemomindLoginActivity.getBoatSelected(activity));
                SyncLogEvent log = new SyncLogEvent(AnemomindLoginActivity.getLogSource(activity), AnemomindLoginActivity.getBoatId(activity), true, msg, "", System.currentTimeMillis());
                AnemomindLoginActivity.getSyncLogWriter(activity).write(log);
                Log.i(AnemomindLoginActivity.getLogTag(), "Found our boat: " + AnemomindLoginActivity.getBoatSelected(activity) + " - boat_id: " + AnemomindLoginActivity.getBoatId(activity));
            }
            // Names are collected in list order, so spinner position i is boat i.
            anemomindBoatsNames.add(b.getName());
        }
        String[] anemomindBoatsNamesArray = new String[anemomindBoatsNames.size()];
        anemomindBoatsNames.toArray(anemomindBoatsNamesArray);

        // Inform user of number of boats found
        String boatsFound;
        // The message depends on the count: 0 uses the connect-failed string with $2 set to the
        // stored user account, 1 uses the singular string and more uses the plural one, so three
        // boats give the plural text with $1 replaced by 3.
        if (anemomindBoats.size() == 0) {
            boatsFound = AnemomindLoginActivity.getContext(activity).getString(R.string.anemomind_log_connect_failed).replace("$2", AnemomindLoginActivity.getSettings(activity).getString("anemomind_user_account", ""));
        } else if (anemomindBoats.size() == 1) {
            boatsFound = AnemomindLoginActivity.getContext(activity).getString(R.string.anemomind_log_connect_success_1).replace("$1", Integer.toString(anemomindBoats.size())).replace("$2", AnemomindLoginActivity.getSettings(activity).getString("anemomind_user_account", ""));

        } else {
            boatsFound = AnemomindLoginActivity.getContext(activity).getString(R.string.anemomind_log_connect_success_plural).replace("$1", Integer.toString(anemomindBoats.size())).replace("$2", AnemomindLoginActivity.getSettings(activity).getString("anemomind_user_account", ""));
        }
        Toast toast = Toast.makeText(AnemomindLoginActivity.getContext(activity), boatsFound, Toast.LENGTH_LONG);
        toast.show();

        // update spinner
        AnemomindLoginActivity.setSpinner(activity, (Spinner) activity.findViewById(R.id.boat_spinner));
        AnemomindLoginActivity.setAdapter(activity, new ArrayAdapter<>(AnemomindLoginActivity.getContext(activity), android.R.layout.simple_spinner_dropdown_item, anemomindBoatsNamesArray));
        AnemomindLoginActivity.getSpinner(activity).setAdapter(AnemomindLoginActivity.getAdapter(activity));
        AnemomindLoginActivity.getAdapter(activity).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (found) {
            // Preselect this boat in the list
            AnemomindLoginActivity.getSpinner(activity).setSelection(positionSelected);
        } else {
            // Runs when no name matches, including when the list is empty; the stored name is
            // reported in a log event, a toast and a log line.
            String msg = AnemomindLoginActivity.getContext(activity).getString(R.string.anemomind_log_could_not_find_boat).replace("$1", AnemomindLoginActivity.getBoatSelected(activity));
            SyncLogEvent log = new SyncLogEvent(AnemomindLoginActivity.getLogSource(activity), AnemomindLoginActivity.getBoatId(activity), false, msg, "", System.currentTimeMillis());
            AnemomindLoginActivity.getSyncLogWriter(activity).write(log);
            Toast boatNameNotOnAnemomind = Toast.makeText(AnemomindLoginActivity.getContext(activity), msg, Toast.LENGTH_LONG);
            boatNameNotOnAnemomind.show();
            Log.i(AnemomindLoginActivity.getLogTag(), "Could not find our boat: " + AnemomindLoginActivity.getBoatSelected(activity));
            //Preselect first boat in list
            if (anemomindBoatsNamesArray.length > 0) {
                AnemomindLoginActivity.getSpinner(activity).setSelection(0);
                // Save the boat in settings
                AnemomindLoginActivity.getPrefEditor(activity).putString("anemomind_boat_id", anemomindBoats.get(0).getId());
                AnemomindLoginActivity.getPrefEditor(activity).commit();
            }
        }

    }
}
