package com.valtarel.paid;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valtarel.tide.DB_Tides;

import java.util.ArrayList;

import unnamed.HarborSearchTextWatcher;
import unnamed.HarborSelectListener;

/**
 * The Class SearchHarborActivity.
 */
public class SearchHarborActivity extends BaseActivity {

	/** The harbor list. */
	private ListView harborList;

	/** The search field. */
	private EditText searchField;

	/** The harbor names. */
	private ArrayList<String> harborNames = new ArrayList<String>();

	/** The tides db. */
	public DB_Tides tidesDb;

	/**
	 * Gets the search field.
	 * 
	 * @return the search field
	 */
	public static EditText getSearchField(SearchHarborActivity s) {
		// Static accessors give code holding an instance access to the private views and list.
		return s.searchField;
	}

	/**
	 * Sets the harbor names.
	 * 
	 * @param harborNames the harbor names
	 */
	public static ArrayList setHarborNames(SearchHarborActivity a, ArrayList harborNames) {
		a.harborNames = harborNames;
		return a.harborNames;
	}

	/**
	 * Gets the harbor names.
	 * 
	 * @return the harbor names
	 */
	public static ArrayList getHarborNames(SearchHarborActivity a) {
		return a.harborNames;
	}

	/**
	 * Gets the harbor list.
	 * 
	 * @return the harbor list
	 */
	public static ListView getHarborList(SearchHarborActivity a) {
		return a.harborList;
	}

	/** The selected index. */
	public int selectedIndex = 0;

	/** The search text. */
	public String searchText = "";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.harbor_search_activity));

		
		setContentView(R.layout.activity_search_harbor);
		tidesDb = new DB_Tides(this);
		
		harborList = (ListView) findViewById(R.id.listViewHarbor);

		searchField = (EditText) findViewById(R.id.editTextSearchHarbor);

		// Starts from the same text as searchText's initial value, so the list and the search
		// state agree before any typing.
		harborNames = tidesDb.getHarborLike("");

		// Display list of harbors
		ListAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, harborNames);
		harborList.setAdapter(adapter);

		// Add listener to search bar
		searchField.addTextChangedListener(new HarborSearchTextWatcher(this));

		// Add listener to list of harbors
		harborList.setOnItemClickListener(new HarborSelectListener(this));
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The activity closes whenever it comes back to the foreground while harbor_search_flag is
		// true in the default preferences. The flag is only read here and never reset, so it stays
		// in effect until other code clears it.
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		boolean harborSearchFlag = defaultPrefs.getBoolean("harbor_search_flag", false);
		if (harborSearchFlag) {
			finish();
		}
	}
}
