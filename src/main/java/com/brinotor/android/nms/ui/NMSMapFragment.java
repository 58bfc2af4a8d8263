/*
 * Builds the map screen in code: a full-size map view with a download view stacked above it, which
 * showDownload and hideDownload make visible or invisible. The fragment is retained across
 * configuration changes, and onCreateView returns the same view tree on later calls instead of
 * building a new one.
 */
package com.brinotor.android.nms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotor.android.nms.NMSMapView;

public class NMSMapFragment extends Fragment {

	NMSMapView mapView;
	DownloadMapView dwnView;
	TextView areaHintView;
	TextView textHintView;
	FrameLayout page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps fields such as page alive across activity recreation, which the reuse check in
		// onCreateView depends on.
		setRetainInstance(true);
	}

	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the retained page is detached from its old container
        // before being returned; adding it again while attached would throw IllegalStateException.
        if (page != null) {
            if (page.getParent() != null)
                ((ViewGroup)page.getParent()).removeView(page);
            return page;
        }

		page = new FrameLayout(inflater.getContext());
		ViewGroup.LayoutParams opageLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		page.setLayoutParams(opageLayoutParams);

		FrameLayout bottomView = new FrameLayout(inflater.getContext());
		ViewGroup.LayoutParams bottomViewLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		bottomView.setLayoutParams(bottomViewLayoutParams);

		// downloadMapHint, textHintView and dwnFrame are not added to page here; they are only
		// passed to DownloadMapView.
		LinearLayout downloadMapHint = new LinearLayout(inflater.getContext());
		downloadMapHint.setVisibility(View.INVISIBLE);

		FrameLayout dwnFrame = new FrameLayout(inflater.getContext());
		textHintView = new TextView(inflater.getContext());
		textHintView.setVisibility(View.INVISIBLE);

		downloadMapHint.addView(textHintView);
		downloadMapHint.addView(dwnFrame);

		mapView = new NMSMapView(inflater.getContext(), this);
		ViewGroup.LayoutParams oViewLayoutParams = new ViewGroup.LayoutParams(
	        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mapView.setLayoutParams(oViewLayoutParams);

		// The inflater's context is cast to Activity, so this fragment must be inflated with an
		// Activity context.
		dwnView = new DownloadMapView((Activity)inflater.getContext(), bottomView, textHintView, dwnFrame, downloadMapHint);
		ViewGroup.LayoutParams dwnViewLayoutParams = new ViewGroup.LayoutParams(
	        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dwnView.setLayoutParams(dwnViewLayoutParams);
		dwnView.setVisibility(View.INVISIBLE);

		ViewGroup.LayoutParams viewsContainerLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		bottomView.setLayoutParams(viewsContainerLayoutParams);
		// FrameLayout draws later children on top, so dwnView, added second, covers mapView when
		// visible.
		bottomView.addView(mapView);
		bottomView.addView(dwnView);

		page.addView(bottomView);

		return page;
	}

	/**
	 * Valid only after onCreateView has built dwnView; before that dwnView is null.
	 */
	public void showDownload()
	{
		dwnView.setVisibility(View.VISIBLE);
	}

	public void hideDownload()
	{
		dwnView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns null until onCreateView has run.
	 */
	public NMSMapView getMapView()
	{
		return  mapView;
	}

	public DownloadMapView getDownloadMapView()
	{
		return  dwnView;
	}
}
