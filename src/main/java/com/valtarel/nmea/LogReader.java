/*
 * Plays back a recorded NMEA log file from the sailgrib/nmea directory on external storage and
 * drives the on-screen playback panel. The three-argument constructor binds the panel's views into
 * static fields, restores the speed setting and file name from preferences, and attaches listener
 * objects to the play, reset, speed and track controls. start() counts the file's lines, reopens
 * the stream and launches LogPlaybackTask in the background. pause() and stop() clear the running
 * flag and close the UDP socket, and stop() also rewinds the line counters. Playback state lives
 * in instance fields that the task and listeners, each built with this reader, read and write
 * through the static accessors that take the instance.
 */
package com.valtarel.nmea;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.AutoFitTextView;
import com.valtarel.util.ServiceManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import unnamed.LogPlaybackTask;
import unnamed.PlayButtonListener;
import unnamed.PlaybackSpeedListener;
import unnamed.ResetButtonListener;
import unnamed.TrackSeekListener;

public class LogReader {
    private final static String TAG = LogReader.class.getSimpleName();

    /**
     * The views are static, so all instances share them and the last three-argument construction
     * wins. The no-argument constructor leaves them as they are, and view methods such as
     * setPlayButtonImage rely on them having been bound.
     */
    private static LinearLayout logPanel;
    private static LinearLayout mainPanel;
    private static LinearLayout.LayoutParams panelLayoutParams;
    private static LinearLayout secondaryPanel;
    private static SeekBar speedSeekBar;
    private static SeekBar logSeekBar;
    private static ImageButton playButton;
    private static ImageButton stopButton;
    private static TextView filenameView;

    private boolean initialized = false;
    private Context context = SailGribApp.getAppContext();
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * A single editor is kept, and each batch of changes is followed by commit(), which writes
     * synchronously.
     */
    private SharedPreferences.Editor prefsEditor = prefs.edit();
    private long firstTime;
    private long lastTime;
    private long endTime;
    private long sentenceTime;
    private long nextTime;
    private long playbackTime;
    private long lastPlayed;
    private long elapsedMillis;
    private boolean running;

    private String logDirectory;
    private int lineNumber;
    /**
     * -1 until a value is stored through setSentenceState.
     */
    private int sentenceState = -1;
    private AsyncTask<Void, Integer, Void> readTask;
    private FileInputStream logStream;
    private int totalLines;
    private DatagramSocket socket;
    /**
     * Destination values exposed through getHost and getPort. The socket itself is not created in
     * this class; it is assigned through setSocket.
     */
    private String host = "localhost";
    private int port = 11121;
    private Toast toast;
    private String lastLine;
    private String[] sentences;
    private int readCount;
    private int lineCount;
    private int savedLine;
    /**
     * Both formatters are fixed to UTC. isoFormatter reads line timestamps in parseLine, and
     * timeFormatter uses the NMEA-style HHmmss.SSS pattern, e.g. 12:34:56.789 becomes 123456.789.
     */
    private DateTimeFormatter isoFormatter = ISODateTimeFormat.dateTime().withZoneUTC();
    private DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HHmmss.SSS").withZoneUTC();
    private DateTime currentDateTime;
    private DateTime nextDateTime;
    /**
     * Zero-padded number formats: 7 becomes 07 with the first and 0007 with the second.
     */
    private DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private DecimalFormat fourDigitFormat = new DecimalFormat("0000");
    private String nmeaSentence;
    private String nmeaDate;
    private String nmeaTime;

    private ServiceManager serviceManager;

    /**
     * Builds a reader without UI: only the log directory is set, so panel methods depend on views
     * bound by an earlier three-argument construction.
     */
    public LogReader() {
        this.logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/nmea/";
    }

    public LogReader(LinearLayout logPanel, LinearLayout mainPanel, LinearLayout secondaryPanel) {
        LogReader.logPanel = logPanel;
        LogReader.mainPanel = mainPanel;
        LogReader.secondaryPanel = secondaryPanel;
        this.logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/nmea/";
        // This params object is kept and later changed in setPanelState to set the main panel's
        // weight.
        LogReader.panelLayoutParams = (LinearLayout.LayoutParams) mainPanel.getLayoutParams();
        playButton = (ImageButton) logPanel.findViewById(R.id.nmea_play);
        speedSeekBar = (SeekBar) logPanel.findViewById(R.id.nmea_speed_seekbar);
        logSeekBar = (SeekBar) logPanel.findViewById(R.id.nmea_track_seekbar);
        stopButton = (ImageButton) logPanel.findViewById(R.id.nmea_reset_button);
        filenameView = (AutoFitTextView) logPanel.findViewById(R.id.nmea_filename);
        // Shows the previously selected log file name straight away.
        filenameView.setText(prefs.getString("log_file", ""));
        this.lineNumber = 0;
        this.readCount = 0;
        initSpeedSeekBar();
        initLogSeekBar();
        initPlayButton();
        initStopButton();
        // Handler() binds to the calling thread's Looper, so this constructor must run on a thread
        // that has one, such as the UI thread, or the Handler constructor throws.
        serviceManager = new ServiceManager(SailGribApp.getAppContext(),
                ExternalDataService.class, new Handler());
    }

    private void initPlayButton() {
        // Each construction resets the stored play-button flag to false. A new reader is not
        // running, so the play icon is shown.
        prefsEditor.putBoolean("log_play_button", false);
        prefsEditor.commit();
        setPlayButtonImage();
        PlayButtonListener playButtonListener = new PlayButtonListener(this);
        playButton.setOnClickListener(playButtonListener);
    }


    /**
     * Moves the line position only; unlike stop(), totalLines and the preferences are left alone.
     */
    public void setmLine(int line) {
        this.lineNumber = line;
    }

    public void setPlayButtonImage() {
        // Shows the pause icon while running and the play icon otherwise; call this after running
        // changes so the button matches.
        if (this.running)
            playButton.setImageResource(R.drawable.media_pause);
        else playButton.setImageResource(R.drawable.media_play);
    }

    private void initStopButton() {
        ResetButtonListener listener = new ResetButtonListener(this);
        stopButton.setOnClickListener(listener);
    }


    public boolean isRunning() {
        return this.running;
    }

    /**
     * With the log panel open, the main panel gets weight 90 and the secondary panel is hidden.
     * With the panel closed, the weight is 90 when the premium panel is visible and 100 otherwise.
     * Closing shows the secondary panel again when the panel state (stateButtonNavPanel) is 2.
     */
    public void setPanelState() {
        boolean mode = prefs.getBoolean("nmea_log_reader_mode", false);
        boolean fillScreen = prefs.getBoolean("premium_visible", false);
        if (mode) {
            // open log reader panel
            panelLayoutParams.weight = 90;
            // The params object is assigned back after its weight changes so the layout is
            // requested again.
            mainPanel.setLayoutParams(panelLayoutParams);
            logPanel.setVisibility(View.VISIBLE);
            secondaryPanel.setVisibility(View.GONE);
        } else {
            // closed log reader panel
            if (fillScreen) {
                // premium panel visible
                panelLayoutParams.weight = 90;
                mainPanel.setLayoutParams(panelLayoutParams);
            } else {
                // main panel takes the full weight
                panelLayoutParams.weight = 100;
                mainPanel.setLayoutParams(panelLayoutParams);
            }
            logPanel.setVisibility(View.GONE);
            secondaryPanel.setVisibility(prefs.getInt("stateButtonNavPanel", 0) == 2 ? View.VISIBLE : View.GONE);
        }
    }


    private void initSpeedSeekBar() {
        setSeekBarSpeedState();
        PlaybackSpeedListener speedListener = new PlaybackSpeedListener(this);
        speedSeekBar.setOnSeekBarChangeListener(speedListener);
    }

    public void setSeekBarSpeedState() {
        // The default multiplier is parsed from a string resource, so the resource must hold only
        // digits or NumberFormatException is thrown; a stored preference value takes precedence.
        String multiplier = context.getString(R.string.default_speed_multiplier);
        int defaultMultiplier = Integer.parseInt(multiplier);
        int speedProgress = prefs.getInt("nmea_log_file_speed_multiplier", defaultMultiplier);
        speedSeekBar.setProgress(speedProgress);
    }

    public void setLogFilename() {
        // filenameView is null until a three-argument constructor has run, so the update is
        // skipped then.
        if (filenameView != null) {
            filenameView.setText(prefs.getString("log_file", ""));
        }
    }

    private void initLogSeekBar() {
        TrackSeekListener trackSeekListener = new TrackSeekListener(this);
        logSeekBar.setOnSeekBarChangeListener(trackSeekListener);
    }

    public void sendTestMessage() {
        // The sentence is stored before start(), so getNmeaSentence returns it. start() still
        // needs a readable log file, or it returns without playing.
        this.nmeaSentence = "$IIVWR,41,R,20.0,N,10.3,M,37.0,K*56";
        start();
    }

    public boolean isEnabled() {
        return prefs.getBoolean("nmea_log_reader_mode", false);
    }

    /**
     * A full reset: besides closing the socket, it marks the reader stopped in preferences,
     * requests a track reset, and sets lineNumber and totalLines to 0.
     */
    public void stop() {
        // running is cleared here only when a socket has been assigned; with no socket the flag
        // keeps its value.
        if (socket != null) {
            this.running = false;
            if (socket != null && !socket.isClosed()) {
                socket.close();
                Log.d(TAG, "Log reader DatagramSocket closed");
            }
        }
        prefsEditor.putBoolean("nmea_log_reader_started", false);
        prefsEditor.putBoolean("nmea_log_reader_reset_track", true);
        prefsEditor.commit();
        this.lineNumber = 0;
        this.totalLines = 0;
        Log.d(TAG, "Log reader stopped");
    }

    /**
     * Unlike stop(), preferences and lineNumber are kept, so a later start() begins with the same
     * lineNumber.
     */
    public void pause() {
        if (socket != null) {
            this.running = false;
            if (socket != null && !socket.isClosed()) {
                socket.close();
                Log.d(TAG, "Log reader DatagramSocket closed");
            }
        }
        Log.d(TAG, "Log reader paused");
    }

    @SuppressLint("NewApi")
    public void start() {
        // Reset on every start, including a resume after pause().
        this.elapsedMillis = 0;
        String filename = prefs.getString("log_file", "");

        this.logStream = null;
        try {
            // The file name comes from the log_file preference, relative to logDirectory. If the
            // file cannot be opened, start() returns before touching running or the preferences.
            this.logStream = new FileInputStream(this.logDirectory + filename);
        } catch (FileNotFoundException e) {
            // failed to open log file stream
            Log.e(TAG, "FileNotFoundException: " + e.getMessage(), e);
        }
        if (this.logStream == null) {
            return;
        }

        try {
            // count the lines of the log file
            DataInputStream in = new DataInputStream(this.logStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // countLines closes the reader chain, which also closes logStream, so the file is
            // opened a second time below for playback. If counting fails, totalLines keeps its
            // previous value.
            this.totalLines = countLines(br);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException: " + e.getMessage(), e);
        } catch (Exception e) {
            // failed to count the lines
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // recreate log stream
        this.logStream = null;
        try {
            this.logStream = new FileInputStream(this.logDirectory + filename);
        } catch (FileNotFoundException e) {
            // failed to open log file stream
            Log.e(TAG, "FileNotFoundException: " + e.getMessage(), e);
        }
        if (this.logStream == null) {
            return;
        }

        // The started flag is committed before the task is launched.
        prefsEditor.putBoolean("nmea_log_reader_started", true);
        prefsEditor.commit();
        Log.d(TAG, "nmea_log_reader_started set to true");
        this.running = true;
        readTask = new LogPlaybackTask(this);
        // From Honeycomb on, executeOnExecutor with the thread pool runs the task in parallel
        // rather than on the serial default executor; older versions use execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            readTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else readTask.execute();
    }

    /**
     * Reads to end of stream and closes the reader. A three-line file gives 3, whether or not the
     * last line ends with a newline.
     */
    private static int countLines(BufferedReader br) throws IOException {
        int count = 0;
        while (br.readLine() != null) {
            count++;
        }
        br.close();
        return count;
    }


    private int parseLine(String line) {
        // parse the NMEA log line
        int type = -1;
        // A header line reading -- nke Display -- (case ignored, surrounding spaces trimmed)
        // returns 1.
        if (line.trim().equalsIgnoreCase("-- nke Display --")) {
            return 1;
        }
        // This local array shadows the sentences field, which this method leaves untouched.
        String[] sentences = line.split(" ");
        try {
            // A first space-separated token containing ':' is taken as an ISO timestamp. On
            // success, currentDateTime is set in UTC and 0 is returned; a parse failure is logged
            // and returns -1, and any other line also returns -1.
            if (sentences[0].contains(":")) {
                // line starts with an ISO timestamp
                long millis = isoFormatter.parseDateTime(sentences[0]).getMillis();
                currentDateTime = new DateTime(millis, DateTimeZone.UTC);
                return 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            return -1;
        }
        return type;
    }

    /**
     * Static accessors taking the instance let the playback task and listeners, which are built
     * with this reader, read and update its private fields.
     */
    public static DateTimeFormatter getTimeFormatter(LogReader $this) {
        return $this.timeFormatter;
    }

    public static DateTime getCurrentDateTime(LogReader $this) {
        return $this.currentDateTime;
    }

    public static DecimalFormat getTwoDigitFormat(LogReader $this) {
        return $this.twoDigitFormat;
    }

    public static DecimalFormat getFourDigitFormat(LogReader $this) {
        return $this.fourDigitFormat;
    }

    public static String getNmeaDate(LogReader $this) {
        return $this.nmeaDate;
    }

    public static String getNmeaTime(LogReader $this) {
        return $this.nmeaTime;
    }

    public static String getLastLine(LogReader $this) {
        return $this.lastLine;
    }

    public static String getNmeaSentence(LogReader $this) {
        return $this.nmeaSentence;
    }

    public static int getPort(LogReader $this) {
        return $this.port;
    }

    public static Toast getToast(LogReader $this) {
        return $this.toast;
    }

    public static int setLineNumber(LogReader $this, int lineNumber) {
        $this.lineNumber = lineNumber;
        return lineNumber;
    }

    public static int parseLine(LogReader $this, String line) {
        return $this.parseLine(line);
    }

    public static long setLastPlayed(LogReader $this, long lastPlayed) {
        $this.lastPlayed = lastPlayed;
        return lastPlayed;
    }

    /**
     * Returns the static view shared by all readers.
     */
    public static ImageButton getPlayButton() {
        return playButton;
    }

    public static Toast setToast(LogReader $this, Toast toast) {
        $this.toast = toast;
        return toast;
    }

    public static DatagramSocket setSocket(LogReader $this, DatagramSocket socket) {
        $this.socket = socket;
        return socket;
    }

    public static DateTime setCurrentDateTime(LogReader $this, DateTime currentDateTime) {
        $this.currentDateTime = currentDateTime;
        return currentDateTime;
    }

    public static boolean isRunning2(LogReader $this) {
        return $this.running;
    }

    public static boolean setRunning(LogReader $this, boolean running) {
        $this.running = running;
        return running;
    }

    public static String[] setSentences(LogReader $this, String[] sentences) {
        $this.sentences = sentences;
        return sentences;
    }

    public static int setReadCount(LogReader $this, int readCount) {
        $this.readCount = readCount;
        return readCount;
    }

    public static long setNextTime(LogReader $this, long nextTime) {
        $this.nextTime = nextTime;
        return nextTime;
    }

    public static SharedPreferences.Editor getPrefsEditor(LogReader $this) {
        return $this.prefsEditor;
    }

    public static String getTag() {
        return TAG;
    }

    public static String setLastLine(LogReader $this, String lastLine) {
        $this.lastLine = lastLine;
        return lastLine;
    }

    public static DateTime setNextDateTime(LogReader $this, DateTime nextDateTime) {
        $this.nextDateTime = nextDateTime;
        return nextDateTime;
    }

    public static int setTotalLines(LogReader $this, int totalLines) {
        $this.totalLines = totalLines;
        return totalLines;
    }

    public static long setLastTime(LogReader $this, long lastTime) {
        $this.lastTime = lastTime;
        return lastTime;
    }

    public static Context getContext(LogReader $this) {
        return $this.context;
    }

    public static LinearLayout.LayoutParams getPanelLayoutParams() {
        return panelLayoutParams;
    }

    public static String setNmeaDate(LogReader $this, String nmeaDate) {
        $this.nmeaDate = nmeaDate;
        return nmeaDate;
    }

    public static int setSentenceState(LogReader $this, int sentenceState) {
        $this.sentenceState = sentenceState;
        return sentenceState;
    }

    public static long setPlaybackTime(LogReader $this, long playbackTime) {
        $this.playbackTime = playbackTime;
        return playbackTime;
    }

    public static SharedPreferences getPrefs(LogReader $this) {
        return $this.prefs;
    }

    public static LinearLayout getMainPanel() {
        return mainPanel;
    }

    public static String setNmeaTime(LogReader $this, String nmeaTime) {
        $this.nmeaTime = nmeaTime;
        return nmeaTime;
    }

    public static int getLineNumber(LogReader $this) {
        return $this.lineNumber;
    }

    public static LinearLayout getLogPanel() {
        return logPanel;
    }

    public static int setSavedLine(LogReader $this, int savedLine) {
        $this.savedLine = savedLine;
        return savedLine;
    }

    public static long setSentenceTime(LogReader $this, long sentenceTime) {
        $this.sentenceTime = sentenceTime;
        return sentenceTime;
    }

    public static String setNmeaSentence(LogReader $this, String nmeaSentence) {
        $this.nmeaSentence = nmeaSentence;
        return nmeaSentence;
    }

    /**
     * Set by start() from countLines and reset to 0 by stop().
     */
    public static int getTotalLines(LogReader $this) {
        return $this.totalLines;
    }

    public static int setLineCount(LogReader $this, int lineCount) {
        $this.lineCount = lineCount;
        return lineCount;
    }

    public static long setEndTime(LogReader $this, long endTime) {
        $this.endTime = endTime;
        return endTime;
    }

    public static SeekBar getLogSeekBar() {
        return logSeekBar;
    }

    public static int getReadCount(LogReader $this) {
        return $this.readCount;
    }

    public static long setFirstTime(LogReader $this, long firstTime) {
        $this.firstTime = firstTime;
        return firstTime;
    }

    public static long setElapsedMillis(LogReader $this, long elapsedMillis) {
        $this.elapsedMillis = elapsedMillis;
        return elapsedMillis;
    }

    public static String getHost(LogReader $this) {
        return $this.host;
    }

    public static DatagramSocket getSocket(LogReader $this) {
        return $this.socket;
    }

    /**
     * Holds the stream opened by start(); it is null if the last start() could not open the file.
     */
    public static FileInputStream getLogStream(LogReader $this) {
        return $this.logStream;
    }

    public static int getSentenceState(LogReader $this) {
        return $this.sentenceState;
    }

    /**
     * Post-increment: with lineNumber 5 it returns 5 and leaves the field at 6.
     */
    public static int nextLineNumber(LogReader $this) {
        return $this.lineNumber++;
    }

    public static int getSavedLine(LogReader $this) {
        return $this.savedLine;
    }

    public static String[] getSentences(LogReader $this) {
        return $this.sentences;
    }

    public static DateTimeFormatter getIsoFormatter(LogReader $this) {
        return $this.isoFormatter;
    }

    public static long getLastPlayed(LogReader $this) {
        return $this.lastPlayed;
    }

    public static DateTime getNextDateTime(LogReader $this) {
        return $this.nextDateTime;
    }

    public static long getNextTime(LogReader $this) {
        return $this.nextTime;
    }

    public static long getElapsedMillis(LogReader $this) {
        return $this.elapsedMillis;
    }

    public static long getLastTime(LogReader $this) {
        return $this.lastTime;
    }

    public static long getFirstTime(LogReader $this) {
        return $this.firstTime;
    }

    public static long getSentenceTime(LogReader $this) {
        return $this.sentenceTime;
    }

    public static int getLineCount(LogReader $this) {
        return $this.lineCount;
    }

    public static long getPlaybackTime(LogReader $this) {
        return $this.playbackTime;
    }

    public static long getEndTime(LogReader $this) {
        return $this.endTime;
    }

    public static boolean isInitialized(LogReader $this) {
        return $this.initialized;
    }
}
