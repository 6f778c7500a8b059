package com.evlalor.londontubelive.controllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evlalor.londontubelive.R;

import java.util.ArrayList;

import app.core.AdManager;
import app.core.DepartureRefresher;
import app.core.FavoritesManager;
import app.core.MarkerDrawables;
import app.core.TransitDatabase;
import app.model.Departure;
import app.model.DepartureBoard;
import app.model.MenuOption;
import app.model.MultiDepartures;
import app.model.Station;
import app.model.TubeLine;
import app.model.Zone;

import app.ui.LineStatusAdapter3;
import app.ui.OptionAdapter;

/**
 * One station, passed in as the serialized "Station" extra: its lines with their live departures,
 * refreshed every 15 seconds while resumed, and its options (favourite toggle, first/last tube
 * times, facilities).
 */
public class StationViewController extends androidx.appcompat.app.AppCompatActivity {

	private Station station;
	private LineStatusAdapter3 lineAdapter;
	private OptionAdapter optionAdapter;
	private ArrayList<MenuOption> options = new ArrayList<MenuOption>();
	private ArrayList<Drawable> facilityIcons = new ArrayList<Drawable>();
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
		setContentView(R.layout.activity_station);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		station = (Station) extras.getSerializable("Station");

		getSupportActionBar().setTitle(station.getName());
		String zones = "";
		for (Zone zone : station.getZones()) {
			zones += (zones.length() == 0 ? "" : ", ") + zone.getName();
		}
		getSupportActionBar().setSubtitle((station.getZones().size() > 1 ? "Zones " : "Zone ") + zones);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		adsLayout = findViewById(R.id.ads);
		try {
			AdManager.getInstance(this).showBanner(adsLayout, this, R.id.adViewAppodealStation);
		} catch (Exception e) {
			e.printStackTrace();
		}

		progressBar = findViewById(R.id.progressBar1);

		// No rows show until the first departures arrive; lines the answer leaves out then get a
		// disclaimer row each.
		ListView linesList = findViewById(R.id.lines);
		lineAdapter = new LineStatusAdapter3(this, new ArrayList<TubeLine>(), new ArrayList<Integer>(), station, true);
		linesList.setAdapter(lineAdapter);
		linesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TubeLine line = lineAdapter.getItem(position);
				if (line != null) {
					Intent intent = new Intent(StationViewController.this, StationDepartureDetailController.class);
					intent.putExtra("Station", station);
					intent.putExtra("Line", line);
					startActivity(intent);
				}
			}
		});

		ListView optionsList = findViewById(R.id.options);
		optionAdapter = new OptionAdapter(this, options) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// The facility rows, after the first two options, show the icons tinted by status
				if (position >= 2 && position - 2 < facilityIcons.size())
					((ImageView) row.findViewById(R.id.icon)).setImageDrawable(facilityIcons.get(position - 2));
				return row;
			}
		};
		buildOptions();
		optionsList.setAdapter(optionAdapter);
		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					if (FavoritesManager.isFavorite(StationViewController.this, station.getId())) {
						FavoritesManager.removeFavorite(StationViewController.this, station.getId());
					} else {
						FavoritesManager.addFavorite(StationViewController.this, station.getId());
					}
					buildOptions();
				} else if (position == 1) {
					Intent intent = new Intent(StationViewController.this, FirstLastSelectionController.class);
					intent.putExtra("Station", station);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Rows: the favourite toggle, first/last tube times, then the car park, toilets and waiting
	 * room. The facility icons are tinted green or red by MarkerDrawables; the tint is set on the
	 * resource's shared drawable state, which the option rows then load, so the tinted drawables
	 * are kept here while the screen lives.
	 */
	private void buildOptions() {
		options.clear();
		if (FavoritesManager.isFavorite(this, station.getId())) {
			options.add(new MenuOption("Remove from Favourites", "Stop showing this station in Favourites", R.drawable.baseline_favorite_black_24));
		} else {
			options.add(new MenuOption("Add to Favourites", "Show this station's departures in Favourites", R.drawable.baseline_favorite_black_24));
		}
		options.add(new MenuOption("First/Last Tube", "View first and last tube times", R.drawable.driver));

		facilityIcons.clear();
		facilityIcons.add(MarkerDrawables.getFacilityDrawable(this, MarkerDrawables.StationFacility.CAR_PARK, station.isCarPark()));
		facilityIcons.add(MarkerDrawables.getFacilityDrawable(this, MarkerDrawables.StationFacility.TOILETS, station.isToilets()));
		facilityIcons.add(MarkerDrawables.getFacilityDrawable(this, MarkerDrawables.StationFacility.WAITING_ROOM, station.isWaitingRoom()));
		options.add(new MenuOption("Car Park", station.isCarPark() ? "Available" : "Not available", R.drawable.car_park));
		options.add(new MenuOption("Toilets", station.isToilets() ? "Available" : "Not available", R.drawable.toilets));
		options.add(new MenuOption("Waiting Room", station.isWaitingRoom() ? "Available" : "Not available", R.drawable.waiting_room));
		optionAdapter.notifyDataSetChanged();
	}

	/**
	 * Groups the station's departures by line, in the order of the station's lines. Lines of the
	 * station that the answer holds no departures for are listed in lineIds, the lines TfL has
	 * no online departure information for here.
	 */
	private void showDepartures(MultiDepartures departures) {
		if (departures == null) {
			return;
		}
		progressBar.setVisibility(View.GONE);

		DepartureBoard board = null;
		for (Station boardStation : departures.getStationBoards().keySet()) {
			if (boardStation.getId() == station.getId()) {
				board = departures.getStationBoards().get(boardStation);
			}
		}
		if (board == null) {
			return;
		}

		ArrayList<TubeLine> lines = new ArrayList<TubeLine>();
		ArrayList<Integer> lineIds = new ArrayList<Integer>();
		for (TubeLine stationLine : station.getLines()) {
			TubeLine line = null;
			for (Departure departure : board.getDepartures()) {
				if (departure.getLine() != null && departure.getLine().getId() == stationLine.getId()) {
					if (line == null) {
						line = TransitDatabase.getInstance(this).getLine(stationLine.getId());
					}
					line.getDepartures().add(departure);
				}
			}
			if (line != null) {
				lines.add(line);
			} else {
				lineIds.add(stationLine.getId());
			}
		}
		lineAdapter.update(lines, lineIds, false);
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
			AdManager.getInstance(this).onActivityPaused(StationViewController.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (station != null) {
			buildOptions();
			refresher.start(station);
		}
		if (adsLayout != null)
			AdManager.getInstance(this).showBanner(adsLayout, this, R.id.adViewAppodealStation);
		try {
			AdManager.getInstance(this).onActivityResumed(StationViewController.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
