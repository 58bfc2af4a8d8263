package com.valtarel.current_atlas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.valtarel.paid.R;

import unnamed.AtlasInfoCancelListener;
import unnamed.AtlasInfoChooseListener;
import unnamed.AtlasInfoSaveListener;

/**
 * Explains the current atlases and offers to load all of them, none, or a subset chosen in
 * CurrentAtlasChooserActivity. Extras centerLat/centerLon are handed on to the chooser.
 */
public class CurrentAtlasInfoActivity extends Activity {

	public DB_Current_atlas atlasDb;
	// 1 = full version (premium), 0 = lite
	public int mode;
	public double centerLat, centerLon;
	public SharedPreferences prefs;
	public Context context;

	public static boolean isPaidVersion(CurrentAtlasInfoActivity activity) {
		return Integer.parseInt(activity.prefs.getString("sailgrib_free_paid", "0")) == 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_atlas_info);

		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mode = prefs.getBoolean("isPremium", false) ? 1 : 0;

		if (getIntent().getExtras() != null) {
			centerLat = getIntent().getExtras().getDouble("centerLat");
			centerLon = getIntent().getExtras().getDouble("centerLon");
		}

		atlasDb = new DB_Current_atlas(context, this, null);

		((Button) findViewById(R.id.buttonAll)).setOnClickListener(new AtlasInfoSaveListener(this));
		((Button) findViewById(R.id.buttonNone)).setOnClickListener(new AtlasInfoCancelListener(this));
		((Button) findViewById(R.id.buttonSubset)).setOnClickListener(new AtlasInfoChooseListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the chooser has saved the selection: this screen is done too
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
