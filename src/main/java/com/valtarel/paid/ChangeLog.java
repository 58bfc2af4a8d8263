package com.valtarel.paid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import unnamed.ChangeLogDismissListener;
import unnamed.FullLogClickListener;

/**
 * The "what's new" dialog, read from res/raw/changelog.
 *
 * The file is plain text, one item a line:
 *   "$ 1.0"   starts the section of a version (the sections run newest first);
 *   "% text"  a title, "_ text" italic text, "! text" free text;
 *   "# text"  a numbered item, "* text" a bullet item;
 *   "$ END_OF_CHANGE_LOG" ends the log.
 * The dialog shows the sections newer than the version last seen (all of them on first run);
 * the full log shows every section. Closing it with OK marks the running version as seen.
 */
public class ChangeLog {

    private static final String TAG = "ChangeLog";
    static final String VERSION_KEY = "PREFS_VERSION_KEY";
    private static final String EOCL = "END_OF_CHANGE_LOG";

    private final Context context;
    private final String lastVersion;
    private final String thisVersion;

    private enum Listmode { NONE, ORDERED, UNORDERED }

    private Listmode listMode = Listmode.NONE;
    private StringBuilder sb;

    public ChangeLog(Context context) {
        this(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public ChangeLog(Context context, SharedPreferences sp) {
        this.context = context;
        this.lastVersion = sp.getString(VERSION_KEY, "");
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
            Log.e(TAG, "could not get version name from manifest!");
        }
        this.thisVersion = version == null ? "?" : version;
    }

    public String getThisVersion() {
        return thisVersion;
    }

    /** True when this version runs for the first time (or the app for the first time ever). */
    public boolean firstRun() {
        return !lastVersion.equals(thisVersion);
    }

    /** True when the app runs for the first time ever. */
    public boolean firstRunEver() {
        return "".equals(lastVersion);
    }

    /** The changes since the version last seen. */
    public AlertDialog getLogDialog() {
        return getDialog(firstRunEver());
    }

    /** Every section of the change log. */
    public AlertDialog getFullLogDialog() {
        return getDialog(true);
    }

    /** Marks the running version as seen, so the dialog does not show again. */
    public static void markAsRead(ChangeLog changeLog) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(changeLog.context).edit();
        editor.putString(VERSION_KEY, changeLog.thisVersion);
        editor.commit();
    }

    private AlertDialog getDialog(boolean full) {
        TextView text = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(Html.fromHtml(getLog(full)));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(full ? R.string.changelog_full_title : R.string.changelog_title))
                .setView(scroll)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.changelog_ok_button), new ChangeLogDismissListener(this));
        if (!full) {
            builder.setNegativeButton(context.getString(R.string.changelog_show_full), new FullLogClickListener(this));
        }
        return builder.create();
    }

    /** The log as HTML; without full, only the sections newer than the version last seen. */
    String getLog(boolean full) {
        sb = new StringBuilder();
        listMode = Listmode.NONE;
        try {
            InputStream ins = context.getResources().openRawResource(R.raw.changelog);
            BufferedReader br = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
            String line;
            boolean advanceToEOVS = false; // skip to the end of the current version section
            while ((line = br.readLine()) != null) {
                line = line.trim();
                char marker = line.length() > 0 ? line.charAt(0) : 0;
                if (marker == '$') {
                    // begin of a version section
                    closeList();
                    String version = line.substring(1).trim();
                    if (!full) {
                        if (lastVersion.equals(version)) {
                            advanceToEOVS = true;
                        } else if (version.equals(EOCL)) {
                            advanceToEOVS = false;
                        }
                    } else if (version.equals(EOCL)) {
                        break;
                    }
                } else if (!advanceToEOVS) {
                    switch (marker) {
                        case '%':
                            closeList();
                            sb.append("<b>").append(line.substring(1).trim()).append("</b><br>");
                            break;
                        case '_':
                            closeList();
                            sb.append("<i>").append(line.substring(1).trim()).append("</i><br>");
                            break;
                        case '!':
                            closeList();
                            sb.append(line.substring(1).trim()).append("<br>");
                            break;
                        case '#':
                            openList(Listmode.ORDERED);
                            sb.append("<li>").append(line.substring(1).trim()).append("</li>");
                            break;
                        case '*':
                            openList(Listmode.UNORDERED);
                            sb.append("<li>").append(line.substring(1).trim()).append("</li>");
                            break;
                        default:
                            closeList();
                            sb.append(line).append("<br>");
                    }
                }
            }
            closeList();
            br.close();
        } catch (IOException e) {
            Log.e(TAG, "reading the change log: " + e.getMessage());
        }
        return sb.toString();
    }

    private void openList(Listmode listMode) {
        if (this.listMode != listMode) {
            closeList();
            if (listMode == Listmode.ORDERED) {
                sb.append("<ol>");
            } else if (listMode == Listmode.UNORDERED) {
                sb.append("<ul>");
            }
            this.listMode = listMode;
        }
    }

    private void closeList() {
        if (this.listMode == Listmode.ORDERED) {
            sb.append("</ol>");
        } else if (this.listMode == Listmode.UNORDERED) {
            sb.append("</ul>");
        }
        this.listMode = Listmode.NONE;
    }
}
