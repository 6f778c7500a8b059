package com.evlalor.londontubelive.controllers;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evlalor.londontubelive.R;

import java.util.ArrayList;

import app.core.AdManager;
import app.core.DepartureRefresher;
import app.core.ColorUtils;
import app.model.Departure;
import app.model.DepartureBoard;
import app.model.MultiDepartures;
import app.model.Station;
import app.model.TubeLine;

import app.ui.DepartureAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One line's platforms and arrivals at one station, passed in as serialized "Station" and "Line"
 * extras; the departures are fetched again every 15 seconds while resumed.
 */
public class StationDepartureDetailController extends androidx.appcompat.app.AppCompatActivity {

	private Station station;
	private TubeLine line;
	private DepartureAdapter departureAdapter;
	private StickyListHeadersListView listView;
	private RelativeLayout emptyContainer;
	private ProgressBar progressBar;
	private RelativeLayout adsLayout;
	private final DepartureRefresher refresher = new DepartureRefresher(this, this::showDepartures);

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
		setContentView(R.layout.activity_station_departures);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		station = (Station) extras.getSerializable("Station");
		line = (TubeLine) extras.getSerializable("Line");

		getSupportActionBar().setTitle(station.getName());
		getSupportActionBar().setSubtitle(line.getName());
		int titleColor = Color.parseColor("#" + line.getColor());
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(titleColor));
		getWindow().setStatusBarColor(ColorUtils.darken(titleColor, 10.0));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		adsLayout = findViewById(R.id.ads);
		try {
			AdManager.getInstance(this).showBanner(adsLayout, this, R.id.adViewAppodealStationDeparture);
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView = findViewById(R.id.listSticky);
		emptyContainer = findViewById(R.id.invalidContainer);
		progressBar = findViewById(R.id.progressBar1);
		departureAdapter = new DepartureAdapter(this, new ArrayList<Departure>(), station);
		listView.setAdapter(departureAdapter);
	}

	/**
	 * Keeps this line's departures from the station's board; each is given the full line so the
	 * rows can draw its colour. A failed fetch keeps the arrivals already shown.
	 */
	private void showDepartures(MultiDepartures departures) {
		progressBar.setVisibility(View.GONE);
		if (departures == null) {
			if (departureAdapter.getCount() == 0) {
				emptyContainer.setVisibility(View.VISIBLE);
			}
			return;
		}

		ArrayList<Departure> lineDepartures = new ArrayList<Departure>();
		for (Station boardStation : departures.getStationBoards().keySet()) {
			if (boardStation.getId() != station.getId()) {
				continue;
			}
			DepartureBoard board = departures.getStationBoards().get(boardStation);
			for (Departure departure : board.getDepartures()) {
				if (departure.getLine() != null && departure.getLine().getId() == line.getId()) {
					departure.setLine(line);
					lineDepartures.add(departure);
				}
			}
		}
		departureAdapter.setLines(lineDepartures);
		emptyContainer.setVisibility(lineDepartures.size() == 0 ? View.VISIBLE : View.GONE);
		listView.setVisibility(lineDepartures.size() == 0 ? View.GONE : View.VISIBLE);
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
		refresher.stop();
		try {
			AdManager.getInstance(this).onActivityPaused(StationDepartureDetailController.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (station != null) {
			refresher.start(station);
		}
		if (adsLayout != null)
			AdManager.getInstance(this).showBanner(adsLayout, this, R.id.adViewAppodealStationDeparture);
		try {
			AdManager.getInstance(this).onActivityResumed(StationDepartureDetailController.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
