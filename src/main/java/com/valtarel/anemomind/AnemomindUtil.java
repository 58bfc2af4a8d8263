/*
 * Uploads queued files from folders under external storage to a configurable server, using
 * AsyncTask subclasses that all read the shared preferences of one outer instance.
 * syncDataWithAnemomind checks the network and the token, then, for each enabled category (event,
 * photo, datalog), starts one upload task per queued file on the thread pool. Each upload task
 * sends its file with a bearer token. On its success status it copies the file into the matching
 * sent/ folder and deletes the original only if that copy succeeds, writing outcomes to a JSON log
 * file in the queue root. TestTokenValidityTask asks the server whether the token works and, if
 * not, starts GetAnemomindTokenTask, which logs in with the stored account and saves the new token
 * and user id. SyncDataWithAnemomindTask starts a sync only when an account is stored and at least
 * one category is enabled.
 */
package com.valtarel.anemomind;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.NetworkConnectivity;
import com.valtarel.util.mFileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to sync files with Anemomind
 */

public class AnemomindUtil {
    /**
     * The application-wide context is used, so an instance can be built without an Activity.
     */
    private Context context = SailGribApp.getAppContext();
    /**
     * The default shared preferences hold the user id, boat id, server URL, token, stored account
     * and the category switches; every inner task reads them through this field.
     */
    SharedPreferences prefs ;
    SharedPreferences.Editor prefsEditor;

    /**
     * prefs must be set before any inner task is built, because the task constructors read user
     * and boat ids from it.
     */
    public AnemomindUtil() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
    }
    private static final String TAG = AnemomindUtil.class.getSimpleName();

    /**
     * Root of the upload queue: the event/, photo/ and datalog/ subfolders hold pending files and
     * anemomindlog.txt receives the log entries. The sent path mirrors the same subfolders. Both
     * strings are computed once, when the class loads.
     */
    public static final String ANEMOLAB_TO_SEND_FILES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sailgrib/anemomind/";
    public static final String ANEMOLAB_SENT_FILES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sailgrib/anemomind/sent/";

    /**
     * Gives package-level code access to the private TAG.
     */
    static String getTag(){
        return TAG;
    }

    /**
     * Reads the whole stream line by line and joins the lines with no separator, so a body of "{"
     * newline "\"a\":1" newline "}" becomes {"a":1}, which is still valid JSON. On an IOException
     * it returns whatever was read before the error, possibly an empty string. Closing the reader
     * also closes the stream it wraps.
     */
    private String readStream(InputStream is) {
        StringBuffer sb = new StringBuffer();
        String line;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }


    /**
     * Sync with Anemomind.
     * @param token the token to connect to anemomind
     * @param requireNetwork whether we need an internet connection
     */
    public void syncDataWithAnemomind(String token, Boolean requireNetwork) {

        Context context = SailGribApp.getAppContext();
        String fileName = ANEMOLAB_TO_SEND_FILES_PATH + "anemomindlog.txt";
        File logFile = new File(fileName);
        // Every skip or start reason in this run is written to anemomindlog.txt in the queue root.
        // userId and boatId fall back to empty strings when no login or boat choice has been
        // stored yet.
        JSONFileLogger logger = new JSONFileLogger(logFile);
        String userId = prefs.getString("anemomind_user_id","");
        String boatId = prefs.getString("anemomind_boat_id","");

        Log.i(TAG, "Anemomind - syncDataWithAnemomind - starting");

        // The token check runs asynchronously and is not awaited. The uploads below therefore use
        // the token passed in, and a token renewed by that check only reaches the preferences for
        // later callers. The check starts even for an empty token, and then its failure triggers a
        // login.
        TestTokenValidityTask testTokenValidityTask = new TestTokenValidityTask(token);
        testTokenValidityTask.execute();

        // If internet is required but not available, log it and return
        if (requireNetwork &&  !NetworkConnectivity.isInternetReachable()) {
            String message = context.getString(R.string.anemomind_not_synced_network_down);
            SyncLogEvent event = new SyncLogEvent("","",false, message, "", System.currentTimeMillis());
            logger.write(event);
            Log.i(TAG,"Anemomind - syncDataWithAnemomind - No network available");
            return;
        } else if (requireNetwork &&  NetworkConnectivity.isInternetReachable()) {
            // When network is needed and reachable, this call blocks the calling thread for five
            // seconds before the token and upload steps. SyncDataWithAnemomindTask calls this
            // method with true from doInBackground, so there the pause happens off the main
            // thread. A null requireNetwork would throw on unboxing.
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Log.e(TAG,"Anemomind - syncDataWithAnemomind - could not sleep");
            }
        }

        // we cannot do any work if we do not have a token, so log it and return
        if (token.length() == 0){
            String message = context.getString(R.string.anemomind_not_synced_no_token);
            SyncLogEvent event = new SyncLogEvent("","",false, message, "", System.currentTimeMillis());
            logger.write(event);
            Log.i(TAG,"Anemomind - syncDataWithAnemomind - No token available");
            return;
        }

        // directory to read from and send events
        File directory = new File(ANEMOLAB_TO_SEND_FILES_PATH + "event/");
        // listFiles returns null when the folder is missing or is not a directory. Null and empty
        // are both treated as nothing to send, and that is logged with the success flag set to
        // true.
        File[] messageFiles = directory.listFiles();
        // should we send event?
        boolean sendEvents = prefs.getBoolean("anemomind_activate_event", false);

        // Every file in the folder gets its own PostEventTask on the thread pool, so uploads run
        // in parallel and finish in no fixed order. Each task reads the preferences again in its
        // constructor.
        if (sendEvents) {
            if (messageFiles != null && messageFiles.length > 0) {
                for (File file : messageFiles) {
                    Log.i(TAG, "Starting to upload message file " + file.getAbsolutePath());
                    PostEventTask postEventTask = new PostEventTask(token, file.getAbsolutePath());
                    postEventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                String message = context.getString(R.string.anemomind_not_synced_no_event);
                SyncLogEvent event = new SyncLogEvent(userId,boatId,true, message, "", System.currentTimeMillis());
                logger.write(event);
                Log.i(TAG,"Anemomind - No event to upload");
            }

        }

        // directory to read from and send photos
        directory = new File(ANEMOLAB_TO_SEND_FILES_PATH + "photo/");
        // The photo queue follows the same pattern as events, with one UploadImageTask per listed
        // file.
        messageFiles = directory.listFiles();
        // should we send photos?
        boolean sendPhotos = prefs.getBoolean("anemomind_activate_photo", false);

        if (sendPhotos) {
            if (messageFiles != null && messageFiles.length > 0) {
                for (File file : messageFiles) {
                    Log.i(TAG, "Starting to upload photo " + file.getAbsolutePath());
                    UploadImageTask uploadImageTask = new UploadImageTask(token, file.getAbsolutePath());
                    uploadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // The executeOnExecutor() can be used instead of ".execute()", it will execute all AsyncTasks with multi threading instead of 1 by 1 fashion.
                }
            } else {
                String message = context.getString(R.string.anemomind_not_synced_no_photo);
                SyncLogEvent event = new SyncLogEvent(userId, boatId,true, message, "", System.currentTimeMillis());
                logger.write(event);
                Log.i(TAG,"Anemomind - No photo to upload");
            }
        }

        // directory to read from and send datalog
        directory = new File(ANEMOLAB_TO_SEND_FILES_PATH + "datalog/");
        // The datalog queue follows the same pattern again, with one UploadLogFileTask per listed
        // file.
        messageFiles = directory.listFiles();
        // should we send datalog?
        boolean sendDatalog = prefs.getBoolean("anemomind_activate_datalog", false);

        if (sendDatalog) {
            if (messageFiles != null && messageFiles.length > 0) {
                for (File file : messageFiles) {
                    Log.i(TAG, "Starting to upload datalog file " + file.getAbsolutePath());
                    UploadLogFileTask uploadLogFileTask = new UploadLogFileTask(token, file.getAbsolutePath());
                    uploadLogFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // The executeOnExecutor() can be used instead of ".execute()", it will execute all AsyncTasks with multi threading instead of 1 by 1 fashion.
                }
            } else {
                String message = context.getString(R.string.anemomind_not_synced_no_datalog);
                SyncLogEvent event = new SyncLogEvent(userId, boatId,true, message, "", System.currentTimeMillis());
                logger.write(event);
                Log.i(TAG,"Anemomind - No datalog file to upload");
            }
        }
    }

    /**
     * Logs in by posting the email and password as JSON to /auth/local. A 200 body is parsed into
     * a JSONObject. Every other outcome yields an empty object, which onPostExecute handles as a
     * failed login because getString("token") then throws.
     */
    public class GetAnemomindTokenTask extends AsyncTask<Void, Void, JSONObject> {

        private final String email;
        private final String password;
        /**
         * Filled only in onPostExecute. If the response has a token but no user, userId is still
         * null when the failure entry is written.
         */
        private String token;
        private String userId;

        public GetAnemomindTokenTask(String email, String password ) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected JSONObject doInBackground(Void...voids) {
            // The object starts out empty, so every early return and caught error hands
            // onPostExecute an object without "token".
            JSONObject respReturn = new JSONObject();
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("email", email);
                jsonParam.put("password", password);
                Log.i(TAG, "Json object created");
            } catch (JSONException e) {
                // JSONException
                Log.e(TAG, " " + e.getMessage());
                return respReturn;
            }
            Log.i(TAG, "anemomind -  connecting to to get a Connection token");
            try {
                //connect
                URL url = new URL(prefs.getString("anemomind_server_url", "https://anemolab.com") + "/auth/local");
                // The connection is wrapped for Firebase Performance monitoring. The cast assumes
                // an http or https URL: any other scheme throws ClassCastException, and the catch
                // below only logs it.
                HttpURLConnection urlConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                try {
                    urlConn.setRequestMethod("POST");
                    urlConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlConn.setRequestProperty("Accept", "application/json");
                    urlConn.setDoOutput(true);
                    urlConn.setDoInput(true);
                    // The body bytes are encoded as UTF-8 to match the charset in Content-Type.
                    // DataOutputStream.write passes them through unchanged.
                    DataOutputStream os = new DataOutputStream(urlConn.getOutputStream());
                    os.write(jsonParam.toString().getBytes("UTF-8"));
                    os.flush();
                    os.close();


                    // getResponseCode sends the request and reads the status line; the second call
                    // inside the log line returns the cached value. Only a 200 response is parsed.
                    // For example, a 401 leaves respReturn empty.
                    int HttpResult = urlConn.getResponseCode();
                    Log.i(TAG, "ConnectToAnemolabTask - Connection status:" + urlConn.getResponseCode() + " " + urlConn.getResponseMessage());
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        String response = readStream(urlConn.getInputStream());
                        Log.v(TAG, "Server response received");
                        // Unparseable JSON throws before the assignment, so respReturn stays empty
                        // and the outer catch only logs.
                        respReturn = new JSONObject(response);
                    }

                } finally {
                    // The connection is released even when writing, reading or parsing throws.
                    urlConn.disconnect();
                }

            } catch (Exception e) {
                Log.e(TAG, " " + e.getMessage());
            }
            return respReturn;
        }

        /**
         * Runs on the main thread. It expects {"token":..., "user":{"_id":...}}; any missing key
         * throws JSONException and leads to the failure entry.
         */
        @Override
        protected void onPostExecute(final JSONObject resp) {
            Context context = SailGribApp.getAppContext();
            String fileName = ANEMOLAB_TO_SEND_FILES_PATH+"anemomindlog.txt";
            File logFile = new File(fileName);
            JSONFileLogger logger = new JSONFileLogger(logFile);

            try {
                token = resp.getString("token");
                JSONObject user = resp.getJSONObject("user");
                userId = user.getString("_id");
                Log.i(TAG,"Anemomind - Connection token received");
                Log.i(TAG,"Anemomind - User id: " + userId);
                // String.replace substitutes the literal "$1" in the resource text with the email,
                // without regex handling of the dollar sign.
                String message = context.getString(R.string.anemomind_login_success).replace("$1", email);
                SyncLogEvent event = new SyncLogEvent(userId, "",true, message, "", System.currentTimeMillis());
                logger.write(event);


                // commit writes synchronously, and its boolean result is ignored. These keys are
                // the ones the sync and the task constructors read later.
                prefsEditor.putString("anemomind_token",token);
                prefsEditor.putString("anemomind_user_id",userId);
                prefsEditor.commit();


                Log.i(TAG, "Anemomind - " + message);

            } catch (Exception e) {
                String message = context.getString(R.string.anemomind_login_failure).replace("$1", email);
                SyncLogEvent event = new SyncLogEvent(userId, "",false, message, "", System.currentTimeMillis());
                logger.write(event);
                Log.e(TAG,"Anemomind - Could not login " +  e.getMessage());
            }

        }
    }

    /**
     * Writes json only when the file does not yet exist. An existing file is left unchanged and
     * the method still returns true: calling it twice on one path with different json keeps the
     * first content. It returns false only on an IOException, for example when the parent folder
     * is missing so createNewFile fails. The bytes use the platform default charset.
     */
    public static Boolean messageToFile(String json, String filePath) {
        File eventFile = new File(filePath);
        boolean written = true;

        try {

            // The delete runs only for a file that does not exist, where File.delete just returns
            // false. createNewFile then creates it empty before the append-mode stream writes.
            if (!eventFile.exists()) {
                eventFile.delete();
                eventFile.createNewFile();
                FileOutputStream f = new FileOutputStream(eventFile, true);
                BufferedOutputStream b = new BufferedOutputStream(f);
                try {
                    b.write(json.getBytes());
                    b.flush();
                } finally {
                    b.close();
                }
            }
        } catch (IOException e) {
            written = false;
            Log.e(TAG, " " + e.getMessage());
        }

        return written;

    }

    /**
     * Only the first line is read, so a message must be stored on a single line. A missing or empty
     * file or an IOException gives an empty string.
     */
    public static String messageFromFile(String path) {
        // Starts empty so that every path that reads nothing returns "" rather than null.
        String line="";
        try {

            File file = new File(path);
            if(file.exists()){
                FileInputStream fIn = new FileInputStream(file);
                BufferedReader myReader = new BufferedReader(
                        new InputStreamReader(fIn));

                // the message is stored on the first line
                try {
                    line = myReader.readLine();
                    if (line == null) line = "";
                    Log.d(TAG, line);
                } finally {
                    myReader.close();
                }
            } else {
                line = "";
            }

        } catch (IOException e) {
            line = "";
        }

        return line;
    }

    /**
     * Decodes the stored password, which is kept in preferences as Base64 with DEFAULT flags.
     * Android's Base64.decode throws IllegalArgumentException on malformed input, and nothing here
     * catches it.
     */
    private String decodeBase64(String s) {
        byte[] converted = Base64.decode(s, Base64.DEFAULT);
        String stringDecoded = "";
        try {
            stringDecoded = new String(converted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringDecoded;
    }

    /**
     * Checks the token with a GET to /api/users/me. The token counts as valid only on a 200
     * response: a 401, any other status or any exception leaves valid false. onPostExecute then
     * starts a new login if the network was reachable at check time.
     */
    public class TestTokenValidityTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * These are fields so that onPostExecute on the main thread can see the reachability found
         * in the background.
         */
        boolean valid = false;
        boolean internetReachable = false;
        String token;

        public TestTokenValidityTask(String token) {
            this.token = token;
        }

        @Override
        protected Boolean doInBackground(Void...voids) {

            // When the network is unreachable, no request is made and onPostExecute skips the
            // login too.
            internetReachable = NetworkConnectivity.isInternetReachable();

            if (internetReachable) {
                try {
                    URL url = new URL(prefs.getString("anemomind_server_url", "https://anemolab.com") + "/api/users/me");
                    Log.i(TAG, "TestTokenValidityTask - url: " + url);
                    HttpURLConnection urlConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    try {

                        // No request method is set, so HttpURLConnection sends its default GET.
                        urlConn.setRequestProperty("Authorization", "Bearer " + token);

                        // Example: a 500 response matches neither branch, so valid stays false and
                        // a login is started just as for a 401.
                        int HttpResult = urlConn.getResponseCode();
                        Log.i(TAG, "TestTokenValidityTask - Connection status " + urlConn.getResponseCode() + " " + urlConn.getResponseMessage());
                        if (HttpResult == HttpURLConnection.HTTP_OK) {
                            valid = true;
                            Log.i(TAG, "TestTokenValidityTask - token is valid");
                        } else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            valid = false;
                            Log.i(TAG, "TestTokenValidityTask - token is not valid - requesting a new one");
                        }
                    } finally {
                        urlConn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return valid;
        }

        /**
         * doInBackground always returns a non-null Boolean, so unboxing here cannot throw.
         */
        @Override
        protected void onPostExecute(Boolean validToken) {
            if (!validToken && internetReachable) {
                // Uses the stored account and the decoded password. Empty values are not checked
                // here, so an empty account still produces a login attempt and a failure entry.
                String user = prefs.getString("anemomind_user_account", "");
                String pwd = decodeBase64(prefs.getString("anemomind_user_password", ""));
                GetAnemomindTokenTask getAnemomindTokenTask = new GetAnemomindTokenTask(user, pwd);
                getAnemomindTokenTask.execute();
            }

        }
    }

    /**
     * Posts one queued event file as JSON to /api/events. The result is -1 for no token, 0 when an
     * exception struck before a status was read, and otherwise the HTTP status. onPostExecute
     * treats 201 as success and moves the file to sent/event; any other status is logged as a
     * failure and the file stays queued for the next sync.
     */
    public class PostEventTask extends AsyncTask<Void, Void, Integer> {
        private String userId;
        private String boatId;
        /**
         * When false, the copy outcome messages go only to Logcat and not to the log file. Nothing
         * in this class sets it to true.
         */
        boolean logEvents = false;
        private String token;
        private String filePath;
        private String payload;
        private int responseCode;

        /**
         * The ids are read when the task is built, so they reflect the preferences at that moment,
         * not at upload time.
         */
        PostEventTask(String token, String filePath) {
            this.userId = prefs.getString("anemomind_user_id","");
            this.boatId = prefs.getString("anemomind_boat_id","");
            this.token = token;
            this.filePath = filePath;
            }

        @Override
        protected Integer doInBackground(Void...voids) {

            // The payload is read before the token check so that onPostExecute can still use it.
            // Only the first line of the file is sent, and a missing or unreadable file sends an
            // empty body.
            payload = messageFromFile(filePath);


            // -1 is kept apart from 0 so that onPostExecute can write the specific no-token
            // message.
            if (token.length() == 0){
                Log.i(TAG,"No token available");
                return -1;
            }

            try {
                //connect
                URL url = new URL(prefs.getString("anemomind_server_url", "https://anemolab.com") + "/api/events");
                HttpURLConnection urlConn;
                urlConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                try {
                    urlConn.setRequestProperty("Authorization", "Bearer " + token);
                    urlConn.setRequestMethod("POST");
                    urlConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlConn.setRequestProperty("Accept", "application/json, text/plain, */*");
                    urlConn.setDoOutput(true);
                    urlConn.setDoInput(true);
                    Log.i(TAG, "PostEventTask - Connect parameters: " + payload);

                    // The writer encodes the body as UTF-8, matching the Content-Type header.
                    OutputStream os = urlConn.getOutputStream();
                    BufferedWriter writer;

                    writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(payload);
                    writer.flush();
                    writer.close();


                    // getResponseCode triggers the send. Only 201 counts as success later, so a
                    // 200 reply would be logged as a failure and the file kept.
                    responseCode = urlConn.getResponseCode();
                    Log.i(TAG, "PostEventTask - Connection status:" + urlConn.getResponseCode() + " " + urlConn.getResponseMessage());

                } finally {
                    urlConn.disconnect();
                }

            } catch (Exception e) {
                Log.e(TAG, " " + e.getMessage());
            }
            return responseCode;
        }

        /**
         * Runs on the main thread; every file operation below therefore happens there too.
         */
        @Override
        protected void onPostExecute(final Integer responseCode) {
            Context context = SailGribApp.getAppContext();
            String fileName = ANEMOLAB_TO_SEND_FILES_PATH+"anemomindlog.txt";
            File logFile = new File(fileName);
            JSONFileLogger logger = new JSONFileLogger(logFile);
            File eventFile = new File(filePath);

            // -1 comes only from the no-token check, and no file is touched in that case.
            if (responseCode == -1){
                String message = context.getString(R.string.anemomind_not_synced_no_token);
                SyncLogEvent event = new SyncLogEvent(userId,boatId,false, message, "", System.currentTimeMillis());
                logger.write(event);
            } else if (responseCode == 201) {
                // upload worked, move event to sent directory and log it
                try {
                    // The payload must be a JSON object with a "comment" string. Otherwise
                    // JSONException skips the success entry, but the copy and delete below still
                    // run because they sit outside this try.
                    JSONObject jsonObject = new JSONObject(payload);
                    String message = context.getString(R.string.anemomind_event_sent_success)
                            .replace("$1",jsonObject.getString("comment"));
                    SyncLogEvent event = new SyncLogEvent(userId,boatId,true, message, eventFile.getName(), System.currentTimeMillis());
                    logger.write(event);
                    Log.i(TAG, message);

                } catch (JSONException e) {
                    Log.e(TAG, " " +  e.getMessage());
                }
                // Copy followed by delete acts as a move into sent/event under the same name. The
                // original is deleted only when the copy reports true, so a failed copy leaves the
                // event queued and it will be posted again on the next sync.
                File dest = new File(ANEMOLAB_SENT_FILES_PATH+"event/" + eventFile.getName());
                boolean copyResult = false;
                try {
                    copyResult = mFileUtils.copyFileUsingStream(eventFile, dest);
                } catch (IOException e) {
                    Log.e(TAG, " " +  e.getMessage());
                }
                // The result of delete is not checked.
                if (copyResult) {
                    String message = context.getString(R.string.anemomind_file_moved_success)
                            .replace("$1", eventFile.getName())
                            .replace("$2", ANEMOLAB_SENT_FILES_PATH+"event/" );
                    if (logEvents) {
                        SyncLogEvent event = new SyncLogEvent(userId,boatId,true, message, eventFile.getName(), System.currentTimeMillis());
                        logger.write(event);
                    }

                    Log.i(TAG,message);
                    eventFile.delete();
                } else {
                    String copyMessage = context.getString(R.string.anemomind_file_moved_failure)
                            .replace("$1",eventFile.getName())
                            .replace("$2",ANEMOLAB_SENT_FILES_PATH+"event/");
                    Log.i(TAG,copyMessage);
                    if (logEvents) {
                        SyncLogEvent event = new SyncLogEvent(userId,boatId,false, copyMessage, eventFile.getName(), System.currentTimeMillis());
                        logger.write(event);
                    }
                }
            } else {
                //  log the error message
                try {
                    // The file stays in the queue. Example: a 400 reply replaces "$2" with "400",
                    // while an exception before the status gives "0". An empty or non-JSON payload
                    // throws here, and then nothing reaches the log file.
                    JSONObject jsonObject = new JSONObject(payload);
                    String message = context.getString(R.string.anemomind_event_sent_failure)
                            .replace("$1",jsonObject.getString("comment"))
                            .replace("$2", responseCode.toString());
                    SyncLogEvent event = new SyncLogEvent(userId,boatId,false, message, eventFile.getName(), System.currentTimeMillis());
                    logger.write(event);
                    Log.i(TAG,message);

                } catch (JSONException e) {
                    Log.e(TAG, " " + e.getMessage());
                }
            }

        }
    }

    /**
     * Sends one photo as multipart form data, in a part named uploaded_photo, to
     * /api/events/photo/ followed by the boat id. Only a 201 status moves the photo into
     * sent/photo. Every other outcome logs a failure and leaves the photo in its queue folder for
     * the next sync. The execute parameters are unused; the token and path come from the
     * constructor.
     */
    public class UploadImageTask extends AsyncTask<String, Void, Integer> {
        private String userId;
        private String boatId;
        Context context;
        File logFile;
        JSONFileLogger logger;

        boolean logEvents = false;
        private String token;
        private String filePath;

        UploadImageTask(String token, String filePath) {
            this.userId = prefs.getString("anemomind_user_id","");
            this.boatId = prefs.getString("anemomind_boat_id","");
            this.context = SailGribApp.getAppContext();
            this.logFile = new File(ANEMOLAB_TO_SEND_FILES_PATH+"anemomindlog.txt");
            this.logger = new JSONFileLogger(logFile);
            this.token = token;
            this.filePath = filePath;
        }

        @Override
        protected Integer doInBackground(String... params) {

            File file = new File(filePath);
            // 0 is returned when the file is missing, when the token is empty, or when an
            // exception happens before a status is read.
            int resp = 0;

            // The base name is what follows the last slash. For example, ".../photo/img1.jpg"
            // gives "img1.jpg", which is used as the part's filename.
            String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
            // check if file exists
            if (!file.isFile()) {
                Log.i(TAG, "File " + filePath + " does not exist");
                return 0;
            }

            // This entry is written from the background thread. The 0 returned then reaches
            // onPostExecute, which writes a second, failure entry for the same photo.
            if (token.length() == 0) {
                String message = context.getString(R.string.anemomind_not_synced_no_token);
                SyncLogEvent event = new SyncLogEvent(userId, boatId, false, message, "", System.currentTimeMillis());
                logger.write(event);
                Log.i(TAG, "No token available");
                return 0;
            }

            // Size in whole KiB, using integer division: a 1500-byte file gives 1 and "1kb".
            long size = file.length() / 1024;
            String sizeString = String.format("%dkb", size);

            Log.i(TAG, "Starting to upload photo " + filePath + " of size " + sizeString + " and boat_id: " + boatId);

            // An empty boat id gives a URL that ends in "/photo/".
            String urlString = prefs.getString("anemomind_server_url", "https://anemolab.com") + "/api/events/photo/" + boatId; // URL to your server
            String lineEnd = "\r\n";
            // The boundary in the Content-Type header must match the body markers: "--" plus the
            // boundary opens the part, and the same text followed by "--" closes the form.
            String boundary = "*****";
            int bufferSize;

            // Each chunk is capped at 1 MiB, which is 1048576 bytes.
            int maxBufferSize = 1 * 1024 * 1024;
            try
            {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                // Failing to open the file throws FileNotFoundException, which the generic catch
                // logs, leaving resp at 0.
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    connection.setRequestProperty("Authorization", "Bearer " + token);

                    // Allow Inputs & Outputs
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    // Enable POST method
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Connection", "Keep-Alive");
                    // ENCTYPE and uploaded_file are sent as plain request headers; the form part's
                    // own name is set in the body.
                    connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    connection.setRequestProperty("uploaded_file", filePath);

                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.writeBytes("--" + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; " +
                            "name=\"uploaded_photo\";" +
                            "filename=\"" + filename + "\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);

                    // For a FileInputStream, available() gives the bytes left to read, and the
                    // buffer is allocated once at the first chunk size. An empty file gives a size
                    // of 0, a read of length 0 returns 0, and no data is written.
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    byte[] buffer = new byte[bufferSize];

                    // read file and write it into form...
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    // The loop stops when available() reaches 0. The read then asks for zero bytes
                    // and returns 0.
                    while (bytesRead > 0) {
                        outputStream.write(buffer, 0, bufferSize);
                        bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }

                    // send multipart form data necesssary after file data
                    outputStream.writeBytes(lineEnd);
                    // The closing boundary must follow the data's trailing CRLF, or the server
                    // cannot find the end of the form.
                    outputStream.writeBytes("--" + boundary + "--" + lineEnd);

                    String jsonString;

                    // Get Response
                    resp = connection.getResponseCode();
                    // getResponseMessage is the status reason phrase, not the response body.
                    jsonString = connection.getResponseMessage();
                    Log.i(TAG, "Upload photo: HTTP Response is : " + jsonString + ": " + resp);
                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                } finally {
                    connection.disconnect();
                    fileInputStream.close();
                }


            }
            catch (MalformedURLException e)
            {
                // Both handlers only log, so resp stays 0 unless the status was read before a
                // later exception.
                Log.e(TAG, " " + e.getMessage());            }
            catch (Exception e)
            {
                Log.e(TAG, " " + e.getMessage());
            }
            return resp;
        }

        /**
         * Runs on the main thread, and the photo's file operations happen there.
         */
        @Override
        protected void onPostExecute(final Integer responseCode) {
            File photoFile = new File(filePath);

            // Only 201 counts. Any other status, including 0 from a skipped or failed upload,
            // takes the failure branch.
            if (responseCode == 201) {
                // upload worked, move event to sent directory and log it
                String message = context.getString(R.string.anemomind_photo_sent_success).replace("$1",photoFile.getName());
                Log.i(TAG, message);
                SyncLogEvent event = new SyncLogEvent(userId,boatId,true, message, photoFile.getName(), System.currentTimeMillis());
                logger.write(event);

                // The photo moves into sent/photo under the same name by copying and then
                // deleting. The delete happens only after a successful copy, so a failed copy
                // keeps the photo queued.
                File dest = new File(ANEMOLAB_SENT_FILES_PATH+"photo/" + photoFile.getName());
                boolean copyResult = false;
                try {
                    copyResult = mFileUtils.copyFileUsingStream(photoFile, dest);
                } catch (IOException e) {
                    Log.e(TAG, " " + e.getMessage());
                }
                if (copyResult) {
                    String copyMessage = context.getString(R.string.anemomind_file_moved_success)
                            .replace("$1",photoFile.getName())
                            .replace("$2",ANEMOLAB_SENT_FILES_PATH+"photo/" );
                    Log.i(TAG, copyMessage);
                    if (logEvents) {
                        SyncLogEvent copyEvent = new SyncLogEvent(userId,boatId,true, copyMessage, photoFile.getName(), System.currentTimeMillis());
                        logger.write(copyEvent);
                    }
                    // The result of delete is not checked.
                    photoFile.delete();
                } else {
                    String copyMessage = context.getString(R.string.anemomind_file_moved_failure)
                            .replace("$1",photoFile.getName())
                            .replace("$2",ANEMOLAB_SENT_FILES_PATH+"photo/" );
                    Log.i(TAG, copyMessage);
                    if (logEvents) {
                        SyncLogEvent copyEvent = new SyncLogEvent(userId,boatId,false, copyMessage, photoFile.getName(), System.currentTimeMillis());
                        logger.write(copyEvent);
                    }
                }
            } else {
                //  log the error message
                String message = context.getString(R.string.anemomind_photo_sent_failure)
                        .replace("$1",photoFile.getName()).replace("$2", responseCode.toString());
                Log.i(TAG, message);
                SyncLogEvent event = new SyncLogEvent(userId,boatId,false, message, photoFile.getName(), System.currentTimeMillis());
                logger.write(event);
                // For files listed by the sync, this destination is the photo's own path, so
                // samePlace is true.
                File dest = new File(ANEMOLAB_TO_SEND_FILES_PATH+"photo/" + photoFile.getName());
                // the unsent photo stays queued where it is: copying it onto itself would empty it
                boolean samePlace = dest.getAbsolutePath().equals(photoFile.getAbsolutePath());
                boolean copyResult = false;
                try {
                    copyResult = samePlace || mFileUtils.copyFileUsingStream(photoFile, dest);
                } catch (IOException e) {
                    Log.e(TAG, " " + e.getMessage());
                }
                if (copyResult) {
                    String copyMessage = context.getString(R.string.anemomind_file_moved_success)
                            .replace("$1",photoFile.getName())
                            .replace("$2",ANEMOLAB_SENT_FILES_PATH+"photo/" );
                    Log.i(TAG, copyMessage);
                    if (logEvents) {
                        SyncLogEvent copyEvent = new SyncLogEvent(userId,boatId,false, copyMessage, photoFile.getName(), System.currentTimeMillis());
                        logger.write(copyEvent);
                    }
                    // When the paths are the same, the only copy of the photo stays in the queue
                    // and is retried on the next sync.
                    if (!samePlace) photoFile.delete();
                } else {
                    String copyMessage = context.getString(R.string.anemomind_file_moved_failure)
                            .replace("$1",photoFile.getName())
                            .replace("$2",ANEMOLAB_SENT_FILES_PATH+"photo/" );
                    Log.i(TAG, copyMessage);
                    if (logEvents) {
                        SyncLogEvent copyEvent = new SyncLogEvent(userId,boatId,false, copyMessage, photoFile.getName(), System.currentTimeMillis());
                        logger.write(copyEvent);
                    }
                }

            }

        }


    }

    /**
     * Sends one datalog file as multipart form data, in a part named uploaded_file, to /api/files/
     * followed by the boat id. Unlike the other tasks, any 2xx status counts as success. The file
     * is then copied into sent/datalog and deleted only if the copy succeeds; otherwise it stays
     * queued.
     */
    public class UploadLogFileTask extends AsyncTask<String, Void, Integer> {
        private String userId;
        private String boatId;
        Context context;
        File logFile;
        JSONFileLogger logger;

        boolean logEvents = false;
        private String token;
        private String filePath;

        UploadLogFileTask(String token, String filePath) {
            this.userId = prefs.getString("anemomind_user_id","");
            this.boatId = prefs.getString("anemomind_boat_id","");
            this.context = SailGribApp.getAppContext();
            this.logFile = new File(ANEMOLAB_TO_SEND_FILES_PATH+"anemomindlog.txt");
            this.logger = new JSONFileLogger(logFile);
            this.token = token;
            this.filePath = filePath;
        }

        @Override
        protected Integer doInBackground(String... params) {

            File file = new File(filePath);
            int resp = 0;

            // A missing file returns 0 without a log entry here. onPostExecute then logs it as a
            // failed upload with status 0.
            if (!file.isFile()) {
                return 0;
            }

            if (token.length() == 0){
                String message = context.getString(R.string.anemomind_not_synced_no_token);
                SyncLogEvent event = new SyncLogEvent(userId,boatId,false, message, "", System.currentTimeMillis());
                logger.write(event);
                Log.i(TAG,"No token available");
                return 0;
            }

            // An empty boat id gives a URL that ends in "/files/".
            String urlString = prefs.getString("anemomind_server_url", "https://anemolab.com") + "/api/files/"+boatId; // URL to your server
            String lineEnd = "\r\n";
            String boundary = "*****";
            int bufferSize;

            int maxBufferSize = 1 * 1024 * 1024;
            try
            {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    connection.setRequestProperty("Authorization", "Bearer " + token);

                    // Allow Inputs & Outputs
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    // Enable POST method
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    connection.setRequestProperty("uploaded_file", filePath);

                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.writeBytes("--" + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; " +
                            "name=\"uploaded_file\";" +
                            "filename=\"" + filePath + "\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);

                    // Each chunk is capped at 1 MiB and the loop ends as in the photo upload. Here
                    // the part's filename, set just above, is the full local path rather than the
                    // base name.
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    byte[] buffer = new byte[bufferSize];

                    // read file and write it into form...
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        outputStream.write(buffer, 0, bufferSize);
                        bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }

                    // send multipart form data necesssary after file data
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes("--" + boundary + "--" + lineEnd);

                    String jsonString;

                    // Get Response
                    resp = connection.getResponseCode();
                    // getResponseCode above sends the body. The message is the reason phrase only.
                    jsonString = connection.getResponseMessage();
                    Log.i(TAG, "UploadLogFileTask - uploadFile: HTTP Response is : " + jsonString + ": " + resp);
                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                } finally {
                    connection.disconnect();
                    fileInputStream.close();
                }


            }
            catch (MalformedURLException e)
            {
                Log.e(TAG, " " + e.getMessage());            }
            catch (Exception e)
            {
                Log.e(TAG, " " + e.getMessage());
            }
            return resp;
        }

        /**
         * Runs on the main thread.
         */
        @Override
        protected void onPostExecute(final Integer responseCode) {
            File file = new File(filePath);

            // Example: both 200 and 201 count as success here, while PostEventTask and
            // UploadImageTask accept only 201.
            if (responseCode >= 200 && responseCode < 300) {
                // move file to sent directory
                String message = context.getString(R.string.anemomind_file_sent_success).replace("$1",file.getName());
                Log.i(TAG, message);
                SyncLogEvent event = new SyncLogEvent(userId,boatId,true, message, file.getName(), System.currentTimeMillis());
                logger.write(event);
                File dest = new File(ANEMOLAB_SENT_FILES_PATH+"datalog/" + file.getName());
                boolean copyResult = false;
                try {
                    copyResult = mFileUtils.copyFileUsingStream(file, dest);
                }
                catch (IOException e) {
                    Log.e(TAG, " " + e.getMessage());
                }
                if (copyResult) {
                    // The original is deleted before the optional log entry. file.getName() still
                    // works afterwards because a File only holds the path.
                    file.delete();
                    if (logEvents) {
                        String copyMessage = context.getString(R.string.anemomind_file_moved_success)
                                .replace("$1",file.getName())
                                .replace("$2",ANEMOLAB_SENT_FILES_PATH+"datalog/");
                        Log.i(TAG, copyMessage);
                        SyncLogEvent copyEvent = new SyncLogEvent(userId,boatId,true, copyMessage, file.getName(), System.currentTimeMillis());
                        logger.write(copyEvent);
                    }


                } else {

                    // The file stays in datalog/ and is uploaded again on the next sync, which can
                    // send the same log twice.
                    String copyMessage = context.getString(R.string.anemomind_file_moved_failure)
                            .replace("$1",file.getName())
                            .replace("$2",ANEMOLAB_SENT_FILES_PATH+"datalog/");
                    Log.i(TAG, copyMessage);

                    if (logEvents){
                        String logMessage = context.getString(R.string.anemomind_file_moved_success)
                                .replace("$1",file.getName())
                                .replace("$2",ANEMOLAB_SENT_FILES_PATH+"datalog/");
                        Log.i(TAG, logMessage);

                        SyncLogEvent copyEvent = new SyncLogEvent(userId,boatId,false, logMessage, file.getName(), System.currentTimeMillis());
                        logger.write(copyEvent);
                    }
                }
            } else {
                //  log the error message
                String message = context.getString(R.string.anemomind_file_sent_failure).replace("$1",file.getName()).replace("$2", responseCode.toString());
                Log.i(TAG, message);
                SyncLogEvent event = new SyncLogEvent(userId,boatId,false, message, file.getName(), System.currentTimeMillis());
                logger.write(event);

            }

        }


    }

    /**
     * Runs the sync from a background thread with requireNetwork set to true, so the network
     * checks and the five-second pause in syncDataWithAnemomind stay off the main thread. It syncs
     * only when an account and password are stored and at least one category switch is on.
     */
    public class SyncDataWithAnemomindTask extends AsyncTask<Void, Void, Void> {
        String token;
        public SyncDataWithAnemomindTask(String token) {
            this.token = token;
        }
        @Override
        protected Void doInBackground(Void... params) {

            // should we start the syncing process
            boolean startSyncing = true;
            // Both the account and the decoded password must be non-empty; if either is missing,
            // the sync is skipped.
            String user = prefs.getString("anemomind_user_account", "");
            String pwd = decodeBase64(prefs.getString("anemomind_user_password", ""));
            // do we have a valid anemomind account?
            if (user.length() == 0 || pwd.length() == 0) {
                startSyncing = false;
                Log.d(TAG, "SyncDataWithAnemomindTask - do not sync with anemomind - no account");
            }
            // should we sync at least one category of files?
            boolean logEvent = prefs.getBoolean("anemomind_activate_event", false);
            // Together with the event switch above, these are the three category switches; when
            // all three are off, there is nothing to sync.
            boolean syncPhoto = prefs.getBoolean("anemomind_activate_photo", false);
            boolean syncDatalog = prefs.getBoolean("anemomind_activate_datalog", false);

            if (!logEvent && !syncPhoto && !syncDatalog) {
                startSyncing = false;
                Log.d(TAG, "SyncDataWithAnemomindTask - do not sync with anemomind - no category set for syncing");
            }

            // The token is the value given to the constructor; the preferences are not read again
            // here, so a token renewed later is not picked up by this task.
            if (startSyncing) {
                syncDataWithAnemomind(token,true);
            }
            return null;
        }
    }
}
