package app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.model.MultiDepartures;
import app.model.Station;

/**
 * A station screen's live departures: fetched every 15 s on the timer's thread and shown on the UI
 * thread, from start until stop (the screen's onResume and onPause).
 */
public final class DepartureRefresher {
	public interface Listener {
		void showDepartures(MultiDepartures departures);
	}

	private final Activity activity;
	private final Listener listener;
	private Timer timer;

	public DepartureRefresher(Activity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void start(final Station station) {
		stop();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				refresh(station);
			}
		}, 0, 15000);
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void refresh(Station station) {
		ArrayList<Station> stations = new ArrayList<Station>();
		stations.add(station);
		final MultiDepartures departures = TubeApi.getDeparturesMultiple(activity, stations);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.showDepartures(departures);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
