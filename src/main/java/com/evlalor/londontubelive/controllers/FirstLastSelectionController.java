/*
 * Lists the lines that serve one station and opens the first/last times screen for the line the
 * user taps. The station comes from the intent extras when present, otherwise from the saved
 * instance state. onSaveInstanceState writes it back under the same key. The tapped TubeLine and
 * the station are passed on as serializable extras, and the ad banner follows the same
 * create/resume pattern as the detail screen.
 */
package com.evlalor.londontubelive.controllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlalor.londontubelive.R;

import java.util.HashMap;
import java.util.Map;

import app.core.AdManager;

import app.ui.LineListAdapter;

import app.model.Station;
import app.model.TubeLine;

public class FirstLastSelectionController extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * Built from the station in onCreate. The click listener reads the tapped line from it by list
	 * position.
	 */
	private LineListAdapter lineAdapter;
	private Station station;
	private RelativeLayout adsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getResources().getBoolean(R.bool.portrait_only)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_first_last_list);

		// A station restored from saved state is read first, but it is overwritten below whenever
		// the intent has extras.
		if(savedInstanceState != null) {
			station = (Station) savedInstanceState.getSerializable("Station");
		}

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Extras take priority over saved state. For example, after a rotation the intent
			// still holds its extras, so the station is read from them again.
			savedInstanceState = extras;
		}
		// With neither extras nor saved state, the screen stays empty and adsLayout stays null, so
		// onResume skips the banner.
		if (savedInstanceState == null) {
			return;
		}

		// getSerializable returns null if "Station" is absent from the chosen bundle.
		station = (Station) savedInstanceState.getSerializable("Station");
		adsLayout = findViewById(R.id.ads);
		try {
			AdManager.getInstance(this).showBanner(adsLayout, this, R.id.adViewAppodealFirstLastList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ListView listView = findViewById(android.R.id.list);
		lineAdapter = new LineListAdapter(this, station);
		listView.setAdapter(lineAdapter);

		// Inside the anonymous listener, "this" is the listener itself, so the activity is
		// captured here to serve as the Intent's context.
		final androidx.appcompat.app.AppCompatActivity controller = this;
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position comes straight from the ListView. It matches the adapter index
				// because the plain adapter is set without any header.
				TubeLine line = lineAdapter.getItem(position);

				Intent intent = new Intent(controller, FirstLastDetailController.class);
				// The "Station" and "Line" keys are the ones FirstLastDetailController reads.
				intent.putExtra("Station", station);
				intent.putExtra("Line", line);
				startActivity(intent);
			}
		});

		Map<String,String> logMap = new HashMap<String,String>();
		logMap.put("StationID", String.valueOf(station.getId()));
		logMap.put("StationName", station.getName());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			AdManager.getInstance(this).onActivityPaused(FirstLastSelectionController.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adsLayout is null only when onCreate returned early, so the banner is skipped in that
		// case.
		if(adsLayout != null)
			AdManager.getInstance(this).showBanner(adsLayout, this, R.id.adViewAppodealFirstLastList);
		try {
			AdManager.getInstance(this).onActivityResumed(FirstLastSelectionController.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Stored under the same "Station" key that onCreate reads back when the intent has no
		// extras.
		bundle.putSerializable("Station", station);
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
