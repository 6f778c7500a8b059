/*
 * Backs a sticky-header list of departure rows. updateLines flattens stations into one TubeLine
 * per row, and each line keeps a link back to its station, which getHeaderId and getHeaderView use
 * to group rows under station headers. A one-second timer calls notifyDataSetChanged on the UI
 * thread so that buildStatusText can recompute countdowns against ServerClock between data
 * refreshes. While the updating flag is set, every line row shows "Updating..." instead of its
 * times.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalor.londontubelive.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.core.ServerClock;
import app.model.Arrival;
import app.model.Departure;
import app.model.Station;
import app.model.TubeLine;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LineStatusAdapter extends BaseAdapter implements StickyListHeadersAdapter 
{

	private ArrayList<TubeLine> lines;
	private Activity activity;
	private LayoutInflater inflater;
	private Timer refreshTimer;
	private boolean updating;

	public LineStatusAdapter(Activity context, ArrayList<Station> departures, boolean _updating) {
		this.activity = context;
		updateLines(departures, _updating);

		// Redraws every second so countdowns in buildStatusText keep ticking without new data; the
		// timer is cancelled once the activity is finishing or being recreated.
		this.refreshTimer = new Timer();
		this.refreshTimer.schedule(new TimerTask() {
			@Override
			public void run () {
				if (activity.isFinishing() || activity.isChangingConfigurations()) {
					refreshTimer.cancel();
					return;
				}
				try {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 1000);
	}
	
	public TubeLine getItem (int index) {
		try {
			return lines.get(index);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * A null list keeps the current rows, but the updating flag is still stored and the list
	 * redrawn. Passing an empty list clears all rows.
	 */
	public void updateLines(ArrayList<Station> departures, boolean _updating) {
		this.updating = _updating;
		if (departures != null) {
			lines = new ArrayList<TubeLine>();
			for (Station station : departures) {
				for (TubeLine line : station.getLines()) {
					// set the station text ref
					line.setStation(station);
					this.lines.add(line);
				}
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount () {
		// Must be called only after updateLines has run; the constructor does this, so lines is
		// never null in use.
		return this.lines.size();
	}
	
	@Override
	public long getHeaderId (int index) {
		// StickyListHeaders puts consecutive rows with the same id under one header, so all of a
		// station's lines share one header because updateLines adds them together.
		return lines.get(index).getStation().getId();
	}
	
	@Override
	public View getHeaderView(int _position, View _convertView, ViewGroup _parent) {
	
		HeaderViewHolder holder;
		if (_convertView == null) {
			holder = new HeaderViewHolder();
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_convertView = inflater.inflate(R.layout.platform_header_item, _parent, false);
			holder.title = (TextView)_convertView.findViewById(R.id.title);
			_convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder)_convertView.getTag();
		}

		// The station name is wrapped in bold tags and turned into styled text by Html.fromHtml.
		String title = String.format("<b>%s</b>", getItem(_position).getStation().getName());
		holder.title.setText(Html.fromHtml(title));
		
		return _convertView;
	}

	public long getItemId (int position) {
		return position;
	}
	
	/**
	 * Builds one line of text per departure (platform), joined by newlines, each showing the
	 * destination and countdown of that platform's first arrival.
	 */
	private String buildStatusText(TubeLine line) {
		String _formatted = "";
		int count = 0;
		
		for (Departure departure : line.getDepartures()) {
			if (count > 0) { _formatted += "\n"; }
			// A platform with an empty name is labelled by its number instead.
			if (departure.getPlatformName().length() > 0) {
				_formatted += String.format("%s: ", departure.getPlatformName());
			} else {
				// no platform name, fall back to the platform number
				_formatted += String.format("Platform %s: ", departure.getPlatformNumber());
			}
			
			if (departure.getArrivals().size() == 0) {
				_formatted += "NO SERVICES";
			} else {
				Arrival train = (Arrival)departure.getArrivals().get(0);
				
				// Arrival time is compared with the ServerClock value divided by 1000. For
				// example, an arrival 130 seconds away gives seconds = 130 and minutes = 2, so "(2
				// mins)"; 45 gives "(45 secs)"; 0 or a negative value gives "(Now)". Integer
				// division rounds minutes down.
				int seconds = (int)(train.getArrivalTime() - (ServerClock.currentTime() / 1000));
				int minutes = seconds / 60;
				
				// An unknown departure shows "UNKNOWN" whatever its arrival time, because this
				// check comes before the time checks.
				if (departure.isUnknown()) {
					_formatted += "UNKNOWN";
				} else if (seconds <= 0) {
					_formatted += String.format("%s (Now)", train.getDestination());
				} else if (seconds < 60) {
					_formatted += String.format("%s (%d secs)", train.getDestination(), seconds); // seconds
				} else {
					_formatted += String.format("%s (%d mins)", train.getDestination(), minutes); // minutes
				}
			}
			
			count++;
		}
		
		return _formatted;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		LineStatusViewHolder holder;
		if (convertView == null) {
			holder = new LineStatusViewHolder();
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.linestatus_item, parent, false);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
			holder.lineColor = convertView.findViewById(R.id.lineColor);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.expandable = (TextView)convertView.findViewById(R.id.expandable);
			convertView.setTag(holder);
		} else {
			holder = (LineStatusViewHolder)convertView.getTag();
		}
		
		// Recycled rows may come from other positions, so the hidden views are reset on every
		// bind.
		holder.icon.setVisibility(View.GONE);
		holder.expandable.setVisibility(View.GONE);
		
		TubeLine line = getItem(position);
		
		// no line, this is the "no departures" line, so get
		// station and see what lines are missing departures
		if (line == null) {
			position = position - lines.size(); // e.g. 5 - 2 = 3 (fourth item in list of missing)
			int count = 0;
			for (TubeLine lineVar : line.getStation().getLines()) {
				boolean hasDepartures = false;
				for (TubeLine lineFind : lines) {
					if (lineFind.getId() == lineVar.getId()) {
						hasDepartures = true;
					}
				}
				
				if (!hasDepartures) {
					// missing departures
					++count;
					if (count > position) {
						// we've got the item to show, return it.
						holder.title.setText(lineVar.getName());
						holder.subtitle.setText("No departures are available right now.");
						holder.lineColor.setBackgroundColor(Color.parseColor("#" + lineVar.getColor()));
						return convertView;
					}
				}
			}

		} else {
			holder.title.setText(line.getName());
			
			String status = buildStatusText(line);
			// While updating, the countdown is computed but replaced, so no old times show during
			// a refresh.
			if (updating) {
				status = "Updating...";
			}
			
			holder.subtitle.setText(status);
			holder.lineColor.setBackgroundColor(Color.parseColor("#" + line.getColor()));
		}

		return convertView ;

	}

	/**
	 * Caches the child views of a line row so that findViewById runs only when a row is inflated.
	 */
	private static class LineStatusViewHolder {
		TextView title;
		TextView subtitle;
		View lineColor;
		ImageView icon;
		TextView expandable;
	}

	private static class HeaderViewHolder {
		TextView title;
	}

}
