/*
 * Binds each RaceBoat of one race into a list row showing its number and name as a checkable item,
 * its skipper, class, polar, rating and a color swatch. Tapping the check item or the skipper line
 * flips the boat's display flag and writes it at once to the race-tracking database under the
 * adapter's race id, so the check mark, the RaceBoat object and the stored row change together.
 * The edit button opens EditRaceBoatActivity for that boat. Rows are recycled through convertView,
 * so each call resets every text, check state and listener.
 */
package com.valtarel.race_tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.util.ColorConverter;

import java.util.ArrayList;

public class BoatListAdapter extends ArrayAdapter<RaceBoat> {
	private static final String TAG = BoatListAdapter.class.getSimpleName();
	private Activity activity;
	/**
	 * Race the listed boats belong to; sent with every display update and to the edit screen.
	 */
	int raceId;
	/**
	 * One database helper per adapter, shared by the click listeners of all rows.
	 */
	DB_race_tracking database = new DB_race_tracking();

	/**
	 * Used for string resources and for starting the edit screen; row inflation uses getContext()
	 * instead.
	 */
	Context context;

	public BoatListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	/**
	 * The constructor we use
	 * @param context
	 * @param objects
	 */
	public BoatListAdapter(Context context, Activity activity, int resourceId, ArrayList<RaceBoat> objects, int raceId) {
		// ArrayAdapter keeps this list itself, so getItem returns these same RaceBoat objects and
		// display changes made here show up in the caller's list.
		super(context, resourceId, objects);
		this.context = context;
		this.activity = activity;
		this.raceId = raceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// assign the view we are converting to a local variable
		View v = convertView;

		// first check to see if the view is null.
		// if so, we have to inflate it.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			// Only new rows are inflated; with a null root the view is not attached here and the
			// ListView attaches it.
			v = vi.inflate(R.layout.boat_list_item_checkbox_colored, null);
		}

		// the boat at the current position in the list
		final RaceBoat boat = getItem(position);


		// When getItem gives null the view is returned as it is, still showing whatever it last
		// held.
		if (boat != null) {
			
			/* 
			 * Boat name and ID
			 */
			final CheckedTextView checkedTextView = v.findViewById(R.id.checkBox_itemCheckBox);
			if (checkedTextView != null) {
				checkedTextView.setText(String.valueOf(boat.getBoat_id_in_race()) + " - " + boat.getName());
				checkedTextView.setTextColor(Color.BLACK);
				// Check state is read from the boat on every bind because a recycled row still
				// shows the previous boat's state.
				checkedTextView.setChecked(boat.isDisplay());
				checkedTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggle: a checked row becomes unchecked with display false stored, and
						// the reverse, so view, model and database stay equal.
						if (checkedTextView.isChecked()) {
							checkedTextView.setChecked(false);
							boat.setDisplay(false);
						} else {
							checkedTextView.setChecked(true);
							boat.setDisplay(true);
						}
						database.updateBoatDisplay(raceId, boat);
					}
				});
				
				// Edit button
				Button editBoatButton = v.findViewById(R.id.button_edit);
				// Listeners are replaced on each bind, so a click always acts on the boat now at
				// this position.
				editBoatButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						int boatIdInRace = boat.getBoat_id_in_race();
						Intent intent = new Intent(context, EditRaceBoatActivity.class);
						intent.putExtra("RACE_ID", raceId);
						intent.putExtra("BOAT_ID_IN_RACE", boatIdInRace);
						context.startActivity(intent);
					}
				});
				
			}
			/* 
			 * Boat skipper
			 */
			TextView boatSkipper = v.findViewById(R.id.text1);
			if (boatSkipper != null) {
				boatSkipper.setText(boat.getSkipper());
				boatSkipper.setTextColor(Color.BLACK);
				boatSkipper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking the skipper line works like clicking the check item, and does
						// nothing when the row has no check item.
						if (checkedTextView != null) {
							if (checkedTextView.isChecked()) {
								checkedTextView.setChecked(false);
								boat.setDisplay(false);
							} else {
								checkedTextView.setChecked(true);
								boat.setDisplay(true);
							}
							database.updateBoatDisplay(raceId, boat);
						}

					}
				});
			}
			
			/* 
			 * Boat class
			 */
			TextView boatClass = v.findViewById(R.id.text2);
			if (boatClass != null) {
				// The resource text holds a $1 placeholder filled by plain text replacement, not
				// by Android string formatting.
				boatClass.setText(context.getString(R.string.boat_list_item_class).replace("$1", boat.getBoat_class()));
				boatClass.setTextColor(Color.BLACK);
			}

			/* 
			 * Boat polar
			 */
			TextView boatPolar = v.findViewById(R.id.text3);
			if (boatPolar != null) {
				boatPolar.setText(context.getString(R.string.boat_list_item_polar).replace("$1", boat.getPolar()));
				boatPolar.setTextColor(Color.BLACK);
			}

			
			/* 
			 * Boat rating
			 */
			TextView boatRating = v.findViewById(R.id.text4);
			if (boatRating != null) {
				// Three decimals in the default locale, e.g. a rating of 1.05 shows as 1.050.
				boatRating.setText(context.getString(R.string.boat_list_item_rating).replace("$1", String.format("%.3f", boat.getRating())));
				boatRating.setTextColor(Color.BLACK);
			}

			/* 
			 * Colored image
			 */
			ImageView imageView = v.findViewById(R.id.boat_color);
			if (imageView != null) {
				int boatColorInt = 0;
				try {
					// The display color is kept as decimal text; a value that does not parse is
					// logged and replaced by the fallback below.
					boatColorInt = Integer.parseInt(boat.getDisplay_color());
				} catch (NumberFormatException e) {
					Log.e(TAG, "Bad display color");
					boatColorInt = 0xffffff; // white, packed as R + 256 G + 65536 B
				}
				// The integer becomes a hex color string that Color.parseColor reads, and that
				// color tints the swatch image.
				String boatColorString = ColorConverter.int2hex(boatColorInt);			
				imageView.setColorFilter(Color.parseColor(boatColorString));
			}
		}

		return v;
	}
}
