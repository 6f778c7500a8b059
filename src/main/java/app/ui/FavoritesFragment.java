/*
 * Shows live departures for the user's favourite stations as a sticky-header list, one header per
 * station and one row per line. The station list is rebuilt from FavoritesManager ids looked up in
 * TransitDatabase, in onActivityCreated and again in onResume. A Timer fires straight away and
 * then every 15 seconds, hopping to the UI thread to call refreshDepartures. That method fetches
 * departures on a background thread and hands the result back on the UI thread to showDepartures,
 * which groups departures by line and passes them to LineStatusAdapter. onPause cancels the timer,
 * and startRefreshTimer replaces any running one, so only one timer exists at a time.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evlalor.londontubelive.R;
import com.evlalor.londontubelive.controllers.StationDepartureDetailController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.core.AlertDialogs;
import app.core.FavoritesManager;
import app.core.TransitDatabase;
import app.core.TubeApi;
import app.model.Departure;
import app.model.DepartureBoard;
import app.model.Favorite;
import app.model.MultiDepartures;
import app.model.Station;
import app.model.TubeLine;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FavoritesFragment extends DataFragment {

	private LineStatusAdapter adapter;
	private StickyListHeadersListView listView;
	private RelativeLayout emptyContainer;
	private ArrayList<TubeLine> lines;
	private Menu menu;
	private ProgressBar progressBar;
	private Timer refreshTimer;
	private boolean loading;
	private boolean menuCreated;
	private boolean listReady;
	private ArrayList<Station> stations;
	private int failedRetries;
	private View rootView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The bar stays visible until the first non-null result reaches showDepartures, or until
		// refreshDepartures finds no favourites.
		this.progressBar.setVisibility(View.VISIBLE);
		
		// get favorites
		stations = new ArrayList<Station>();
		// A favourite whose station lookup throws or returns null is skipped, so the list can be
		// shorter than the favourites. Each station's lines are reset to an empty list so that
		// showDepartures fills them in.
		for (Favorite fave : FavoritesManager.getFavorites(getActivity())) {
			try {
				Station station = TransitDatabase.getInstance(getActivity()).getStation(fave.getStationId());
				if (station != null) {
					station.setLines(new ArrayList<TubeLine>());
					stations.add(station);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		listReady = true;
		lines = new ArrayList<TubeLine>();
		// Every station starts with no lines, so the adapter has no rows until the first
		// successful refresh.
		adapter = new LineStatusAdapter(this.getActivity(), stations, loading);
		this.listView.setAdapter(adapter);
		
		final Activity activity = this.getActivity();
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				// getItem returns null for an out-of-range position, and the null check skips the
				// tap in that case.
				TubeLine tubeLine = adapter.getItem(position);
				if (tubeLine != null) {
					Intent i = new Intent(activity, StationDepartureDetailController.class);
					i.putExtra("Station", tubeLine.getStation());
					i.putExtra("Line", tubeLine);
					startActivity(i);
				}
			}
		});
	
		// The first tick runs with no delay, so departures load as soon as the activity is
		// created.
		this.startRefreshTimer();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		this.menu = menu;
		// Restarting here cancels the timer already running, so a new immediate refresh begins
		// without adding a second timer.
		this.startRefreshTimer();
		menuCreated = true;
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public View onCreateView (LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		this.rootView =  _inflater.inflate(R.layout.fragment_favorites, _container, false);
		this.listView = (StickyListHeadersListView)rootView.findViewById(R.id.listSticky);
		this.emptyContainer = (RelativeLayout)rootView.findViewById(R.id.invalidContainer);
		this.progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
		// Without this call onCreateOptionsMenu would never be called for this fragment.
		this.setHasOptionsMenu(true); // allow fragment to use contextual options
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// The fields are cleared so the destroyed views are not kept; later refreshes that touch
		// them end in caught exceptions.
		this.rootView = null;
		this.listView = null;
		this.emptyContainer = null;
		this.progressBar = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Stops polling while the fragment is not visible; onResume starts it again.
		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// get favorites
		stations = new ArrayList<Station>();
		// Rebuilds the station list so that favourites changed elsewhere take effect before the
		// timer fires its immediate refresh.
		for (Favorite fave : FavoritesManager.getFavorites(getActivity())) {
			try {
				Station station = TransitDatabase.getInstance(getActivity()).getStation(fave.getStationId());
				if (station != null) {
					station.setLines(new ArrayList<TubeLine>());
					stations.add(station);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// start timer again
		this.startRefreshTimer();
	}
	
	private void showDepartures(MultiDepartures _departures) {
		if (_departures == null) {
			try {
				// When the list already shows rows, the counter is moved off zero so one failure
				// does not wipe them. For example, with rows shown the counter goes 0 to 1, then
				// 2, then 3, and the third failure in a row clears the list and shows the alert.
				// With an empty list, the first failure clears and alerts at once.
				if (adapter.getCount() > 0 && failedRetries == 0) {
					failedRetries = 1;
				}
				
				// From then on the list is cleared and the alert shown on every third failure in a
				// row, so a lost connection does not raise a dialog every 15 seconds.
				if ((failedRetries % 3) == 0) {
					adapter.updateLines(new ArrayList<Station>(), loading);
					AlertDialogs.show(getActivity(), "Failed", "We were unable to obtain departure information. The app will retry until a valid internet connection is found.");
				}
				
				failedRetries = failedRetries + 1;
			} catch (Exception e) { }
		} else {
			this.listView.setVisibility(View.VISIBLE);
			this.emptyContainer.setVisibility(View.GONE);
			
			try {
				this.progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A success resets the run of failures, so the next failure is counted from zero
			// again.
			failedRetries = 0;
			
			ArrayList<Station> departures = new ArrayList<Station>();

			// map to custom list view adapter (ListView)
			Iterator<Map.Entry<Station, DepartureBoard>> it = _departures.getStationBoards().entrySet().iterator();
	        while (it.hasNext()) {
	        	Map.Entry<Station, DepartureBoard> pairs = (Map.Entry<Station, DepartureBoard>)it.next();
	        	System.out.println(pairs.getKey() + " = " + pairs.getValue());
	        	
	        	Station station = (Station)pairs.getKey();
	        	// Clears any lines left from an earlier refresh, so rows are built only from this
	        	// board.
	        	station.setLines(new ArrayList<TubeLine>());
	        	
	        	for (Departure departure : pairs.getValue().getDepartures()) {

	        		// has departure so add it
	        		boolean wasFound = false;
	        		for (int i = 0; i < station.getLines().size(); ++i) {
	        			TubeLine line = station.getLines().get(i);
	        			if (departure.getLine().getId() == line.getId()) {
	        				wasFound = true;
	        				line.getDepartures().add(departure);
	        				station.getLines().set(i, line);
	        				break;
	        			}
	        		}
	        		
	        		if (!wasFound) {
	        			// The first departure seen for a line fetches that line from
	        			// TransitDatabase and gives it a fresh departures list holding just this
	        			// departure.
	        			TubeLine line = TransitDatabase.getInstance(getActivity()).getLine(departure.getLine().getId());
	        			line.setDepartures(new ArrayList<Departure>());
	        			line.getDepartures().add(departure);
	        			station.getLines().add(line);
	        		}
	        		
				}
	        	
	        	// Stations are added in the map's iteration order, which sets the order of the
	        	// headers in the list.
	        	departures.add(station);
	        	it.remove();
	        }
	        
	        try {
	        	adapter.updateLines(departures, loading);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	}
	
	private void startRefreshTimer() {
		// Cancelling first means repeated calls from onActivityCreated, onCreateOptionsMenu and
		// onResume never leave more than one timer running.
		if (this.refreshTimer != null) { this.refreshTimer.cancel(); this.refreshTimer = null; }
		this.refreshTimer = new Timer(); 
		this.refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// Timer threads cannot touch views, so the work is posted to the UI thread. If
					// the fragment is detached, getActivity returns null and the exception is
					// caught here.
					FavoritesFragment.this.getActivity().runOnUiThread(new Runnable() { public void run() { refreshDepartures(); }});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 15000);
	}
	
	/**
	 * Must run on the UI thread, because it changes view visibility and starts the background
	 * fetch.
	 */
	private void refreshDepartures() {
		// without favorite stations, show the empty view instead of loading
		if (stations == null) {
			try {
				listView.setVisibility(View.GONE);
				emptyContainer.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return;
		}
		
		// An empty favourites list shows the empty view and makes no network call.
		if (stations.size() == 0) {
			try {
				listView.setVisibility(View.GONE);
				emptyContainer.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return;
		}
		
		// The activity is captured on the UI thread, because the background thread must not call
		// getActivity after the fragment detaches.
		listReady = false;
		final Activity fragmentActivity = this.getActivity();
		new Thread (new Runnable() {
			@Override public void run ()  {
				
				if (fragmentActivity == null) 
				return;
				
				// call this on background thread
				final MultiDepartures departures = TubeApi.getDeparturesMultiple(fragmentActivity, stations);
				fragmentActivity.runOnUiThread(new Runnable() {
					@Override public void run() {
						// A null result leaves loading unchanged; showDepartures then counts the
						// failure.
						if (departures != null) {
							loading = false;
						}
						
						try {
							showDepartures(departures);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}
	
}
