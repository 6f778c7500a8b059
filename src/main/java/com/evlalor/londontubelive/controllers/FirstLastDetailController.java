/*
 * Shows the first and last train times for one station on one line. The launching intent carries a
 * serialized Station and TubeLine. The action bar and status bar take the line's colour, and the
 * times are loaded from the local transit database into a list whose rows slide open. An ad banner
 * is requested at creation and again on every resume, and the ad manager is told about pause and
 * resume.
 */
package com.evlalor.londontubelive.controllers;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlalor.londontubelive.R;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.HashMap;
import java.util.Map;

import app.core.AdManager;
import app.core.ColorUtils;
import app.core.TransitDatabase;

import app.ui.WeekdayScheduleAdapter;

import app.model.ArrivalBoard;
import app.model.Station;
import app.model.TubeLine;

public class FirstLastDetailController extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * Set only from the intent extras; stays null when the activity is started without extras.
	 */
	private Station station;
	private TubeLine line;
	private WeekdayScheduleAdapter departureAdapter;
	private RelativeLayout adsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The portrait lock depends on a resource flag; any failure here is printed and
			// ignored, so the layout is still set.
			if (getResources().getBoolean(R.bool.portrait_only)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_first_last_detail);

		Bundle extras = getIntent().getExtras();
		// Without extras the screen keeps its empty layout. adsLayout also stays null, which is
		// why onResume checks it before showing a banner.
		if(extras == null) {
			return;
		}

		// These keys must match the ones FirstLastSelectionController puts into the intent.
		station = (Station) extras.getSerializable("Station");
		line = (TubeLine) extras.getSerializable("Line");

		getSupportActionBar().setTitle(station.getName());

		adsLayout = findViewById(R.id.ads);
		try {
			AdManager.getInstance(this).showBanner(adsLayout, this, R.id.adViewAppodealFirstLastDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The line colour is expected as bare hex digits, so "FF0000" becomes "#FF0000".
		// Color.parseColor throws IllegalArgumentException on a malformed value.
		int titleColor = Color.parseColor("#"+line.getColor());

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(titleColor));
		// The status bar uses the same line colour passed through ColorUtils.darken with 10.0, so
		// it is a darker shade of the action bar.
		getWindow().setStatusBarColor(ColorUtils.darken(titleColor, 10.0));

		ArrivalBoard data = TransitDatabase.getInstance(this).getFirstLastTubes(line.getId(), station.getId());

		ListView listView = findViewById(android.R.id.list);
		departureAdapter = new WeekdayScheduleAdapter(this, data);
		// The wrapper lets each R.id.row toggle its R.id.expandable child, while
		// WeekdayScheduleAdapter still supplies the rows.
		listView.setAdapter(new SlideExpandableListAdapter(departureAdapter, R.id.row, R.id.expandable));

		Map<String,String> logMap = new HashMap<String,String>();
		logMap.put("StationID", String.valueOf(station.getId()));
		logMap.put("StationName", station.getName());
		logMap.put("LineName", line.getName());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up button just closes this activity, returning to whichever screen started
				// it.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			AdManager.getInstance(this).onActivityPaused(FirstLastDetailController.this);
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
		// The banner is requested again on every resume, including the first one right after
		// onCreate.
		if(adsLayout != null)
			AdManager.getInstance(this).showBanner(adsLayout, this, R.id.adViewAppodealFirstLastDetail);
		try {
			AdManager.getInstance(this).onActivityResumed(FirstLastDetailController.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
