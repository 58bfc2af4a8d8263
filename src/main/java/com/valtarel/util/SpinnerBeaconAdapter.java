/*
 * Builds the rows of both the closed spinner and its drop-down list through one getRow method,
 * pairing labels[i] with imageIds[i] for each position.
 */
package com.valtarel.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.paid.R;

/**
 * Spinner of mark icons: each row shows the icon imageIds[i] and its label labels[i]. The row
 * layout holds an ImageView spinner_row_image and a TextView spinner_row_text.
 */
public class SpinnerBeaconAdapter extends ArrayAdapter<String> {
	private final int layoutResource;
	private final String[] labels;
	private final Integer[] imageIds;

	public SpinnerBeaconAdapter(Context context, int layoutResource, String[] labels, Integer[] imageIds) {
		super(context, layoutResource, labels);
		this.layoutResource = layoutResource;
		this.labels = labels;
		this.imageIds = imageIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	private View getRow(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A recycled convertView is reused, and a row is inflated only when none is given;
			// attachToRoot is false because the spinner attaches the row itself.
			row = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
		}
		TextView label = (TextView) row.findViewById(R.id.spinner_row_text);
		ImageView icon = (ImageView) row.findViewById(R.id.spinner_row_image);
		// A position beyond labels shows empty text, and one beyond imageIds leaves the icon with
		// whatever image the row already has.
		label.setText(position < labels.length ? labels[position] : "");
		if (position < imageIds.length) {
			icon.setImageResource(imageIds[position]);
		}
		return row;
	}
}
