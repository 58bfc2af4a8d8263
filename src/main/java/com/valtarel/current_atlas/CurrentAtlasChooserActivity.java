package com.valtarel.current_atlas;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.valtarel.paid.R;

import java.util.ArrayList;

import unnamed.AtlasChooserCancelListener;
import unnamed.AtlasChooserClearListener;
import unnamed.AtlasChooserRefreshListener;
import unnamed.AtlasChooserSaveListener;
import unnamed.AtlasChooserSelectAllListener;

/**
 * Lists the owned (free or bought) current atlases with a check box each. Load marks the checked
 * ones for import and asks the map to load them; in the lite version only one atlas is kept.
 * Extras centerLat/centerLon give the map centre used by "around me".
 */
public class CurrentAtlasChooserActivity extends ListActivity {

	public DB_Current_atlas atlasDb;
	// Owned atlases in id order: the three lists line up by index with the list rows
	public ArrayList<Integer> statusList;
	public ArrayList<Integer> atlasIds;
	// 1 = full version (premium), 0 = lite
	public int mode;
	public double centerLat, centerLon;
	public SharedPreferences prefs;
	public Context context;

	public static boolean isPaidVersion(CurrentAtlasChooserActivity activity) {
		return Integer.parseInt(activity.prefs.getString("sailgrib_free_paid", "0")) == 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_atlas_chooser);

		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mode = prefs.getBoolean("isPremium", false) ? 1 : 0;

		if (getIntent().getExtras() != null) {
			centerLat = getIntent().getExtras().getDouble("centerLat");
			centerLon = getIntent().getExtras().getDouble("centerLon");
		}

		atlasDb = new DB_Current_atlas(context, this, null);
		atlasIds = atlasDb.getFreeAndBoughtAtlasIds();
		statusList = atlasDb.getFreeAndBoughtAtlasesStatus();
		ArrayList<String> descriptions = atlasDb.getFreeAndBoughtAtlasDescriptions();

		ListView listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, descriptions));
		// every row gets a state, so the checked positions line up with atlasIds when saving
		for (int i = 0; i < statusList.size(); i++) {
			listView.setItemChecked(i, statusList.get(i) == 1);
		}

		((Button) findViewById(R.id.buttonAll)).setOnClickListener(new AtlasChooserSelectAllListener(this));
		((Button) findViewById(R.id.buttonNone)).setOnClickListener(new AtlasChooserClearListener(this));
		((Button) findViewById(R.id.buttonAroundMe)).setOnClickListener(new AtlasChooserRefreshListener(this));
		((Button) findViewById(R.id.buttonLoad)).setOnClickListener(new AtlasChooserSaveListener(this));
		((Button) findViewById(R.id.buttonCancel)).setOnClickListener(new AtlasChooserCancelListener(this));
	}
}
