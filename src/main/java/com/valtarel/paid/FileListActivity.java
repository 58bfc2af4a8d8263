/*
 * Lets the user pick a file from several folders on external storage and returns its absolute path
 * to the caller. onCreate sets the title from the sailgrib_free_paid and isPremium preferences,
 * then refreshFileList rebuilds two parallel lists of relative paths and display labels.
 * updateFileList appends each matching file of one folder to both lists at the same index, so a
 * clicked position in the label list selects the right path. onListItemClick sends that path back
 * under the "FileName" extra with RESULT_OK and finishes.
 */
package com.valtarel.paid;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valtarel.util.LocaleHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FileLongClickListener;
import unnamed.FileComparator;
import unnamed.GribFileFilter2;

public class FileListActivity extends ListActivity {
	/** External Memory Directory Path (SD Card) */
	private static final String externalStorageDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static String getExternalStorageDir() {
		return externalStorageDir;
	}

	/**
	 * Absolute path of the chosen file; empty until an item is clicked.
	 */
	public String szSelectedFile = "";

	/** paths and labels of available files */
	private List<String> filePaths = new ArrayList<String>();
	private List<String> fileLabels = new ArrayList<String>();


	/** List view showing the files */
	public ListView listView;


	/**
	 * Returns the activity's live list, not a copy; refreshFileList replaces it with a new list,
	 * so a reference taken earlier goes stale.
	 */
	public static List<String> getFilePaths(FileListActivity fla) {
		return fla.filePaths;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	//////////////////////////////////////////////////////////////////
	// On Create
	//////////////////////////////////////////////////////////////////	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.act_filelist);
		listView = (ListView)findViewById(android.R.id.list);
		listView.setOnItemLongClickListener(new FileLongClickListener(this));
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// parseInt throws NumberFormatException if the stored preference is not a number.
		int free_or_paid = Integer.parseInt(preferences.getString("sailgrib_free_paid", "0"));
		boolean isPremium = preferences.getBoolean("isPremium", false);

		this.setTitle(getString(R.string.select_grib_file)); 
		// Both flags must hold for the second title to replace the first.
		if ((free_or_paid == 0) & isPremium){
			this.setTitle(getString(R.string.donutTitleText)); 
		}

		szSelectedFile = "";
		refreshFileList();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}


	////////////////// Refresh file list /////////////////////////////
	public void refreshFileList() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Preferred folder relative to external storage; the value "download" means no preferred
		// folder is listed ahead of the defaults.
		String LeadingGribPath = preferences.getString("my_grib_directory","download");
		// New lists on every refresh; the adapter is built on fileLabels itself, so labels
		// appended by updateFileList afterwards appear once setListAdapter runs.
		filePaths = new ArrayList<String>();
		fileLabels = new ArrayList<String>();
		ArrayAdapter<String> fileList = new ArrayAdapter<String>(this,R.layout.row, fileLabels);
		fileList.clear();

		// add first the default grib folder from settings
		if (!LeadingGribPath.equals("download"))
			updateFileList(LeadingGribPath);

		// add others default grib folders...
		if (!LeadingGribPath.equals("Download"))
			updateFileList("Download");
		// Each default folder is skipped when it matches the preferred one, so it is not listed
		// twice; these checks ignore case, the "Download" and root checks do not.
		if (!LeadingGribPath.equalsIgnoreCase("Downloads"))
			updateFileList("Downloads");
		if (!LeadingGribPath.equalsIgnoreCase("My Documents"))
			updateFileList("My Documents"); 
		if (!LeadingGribPath.equalsIgnoreCase("grb"))
			updateFileList("grb"); 
		if (!LeadingGribPath.equalsIgnoreCase("GRIB"))
			updateFileList("GRIB"); 

		// add finally the root folder
		if (!LeadingGribPath.equals(""))
			updateFileList("");

		// update UI
		setListAdapter(fileList);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Load and refresh files list
	////////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressLint("SimpleDateFormat")
	public void updateFileList(String ucFolder) { 
		// An empty folder name lists the storage root. listFiles returns null when the path is not
		// a readable directory, which ends the call with nothing added.
		File f = new File(externalStorageDir+"/"+ucFolder);
		File[] fileArray = f.listFiles(new GribFileFilter2());
		if (fileArray == null)
			return;
		int i;
		File file;

		if (fileArray.length>0)
		{
			// Sorted with FileComparator, so files keep that order within a folder while folders
			// keep the order of refreshFileList's calls.
			Arrays.sort(fileArray,new FileComparator(this)); 		
			for (i=0;i<fileArray.length;i++) 
			{
				file = fileArray[i]; 
				// use relative path for GUI
				filePaths.add(file.getAbsolutePath().replaceFirst(externalStorageDir, ""));
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm");
				// Label shows the folder (relative path minus the file name), the name, size in
				// whole kilobytes by integer division (1536 bytes shows 1 kb) and the
				// last-modified day, month, hour and minute.
				fileLabels.add(getString(R.string.File)+file.getAbsolutePath().replaceFirst(externalStorageDir, "").replace(file.getName(), "")+getString(R.string.FileName)+file.getName()+getString(R.string.Size)+(int)(file.length()/1024)+" kb"+getString(R.string.LastChange)+sdf.format(file.lastModified())); 
			}
		}
	}


	@Override
	protected void onListItemClick(ListView list,View view,int position,long lngID) 
	{

		// Rebuilds the absolute path by prefixing the storage root to the relative path stored at
		// the clicked position.
		szSelectedFile = externalStorageDir+filePaths.get(position);
		Intent intent = new Intent();
		intent.putExtra("FileName",szSelectedFile);

		setResult(RESULT_OK,intent);
		finish();
	}
}
