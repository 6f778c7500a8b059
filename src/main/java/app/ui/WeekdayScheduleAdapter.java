/*
 * Backs a seven-row list, Monday to Sunday, of first and last train times for one line's
 * ArrivalBoard. Each row takes the DaySchedule at its position and formats its first and last
 * trains as HTML, one bold time per train followed by its destination. The text colour comes from
 * the board's line colour. Rows are recycled through a view holder stored as the view's tag.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlalor.londontubelive.R;

import app.model.ArrivalBoard;
import app.model.DaySchedule;
import app.model.TrainTime;

public class WeekdayScheduleAdapter extends BaseAdapter 
{

	private ArrivalBoard schedule;
	private Context context;
	private LayoutInflater inflater;

	public WeekdayScheduleAdapter(Context context, ArrivalBoard schedule) {
		this.context = context;
		this.schedule = schedule;
	}

	/**
	 * The count is fixed at seven, whatever the length of the days list; getItem returns null for
	 * positions the list lacks.
	 */
	public int getCount () { return 7; }
	
	public DaySchedule getItem (final int i) {
		try {
			// A null schedule, null days list or short list gives null, and getView then shows
			// only the day name and hint.
			return schedule.getDays().get(i);
		} catch (Exception e) {
			return null;
		}
	}

	public long getItemId (int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		DayViewHolder holder;
		if (convertView == null) {
			holder = new DayViewHolder();
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.first_last_item, parent, false);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
			holder.firstDescription = (TextView)convertView.findViewById(R.id.firstDescription);
			holder.lastDescription = (TextView)convertView.findViewById(R.id.lastDescription);
			convertView.setTag(holder);
		} else {
			holder = (DayViewHolder)convertView.getTag();
		}
		
		DaySchedule daySchedule = getItem(position);
		String day = "";
		// Position maps straight to a weekday: 0 is Monday and 6 is Sunday.
		switch (position) {
			case 0: day = "Monday"; break;
			case 1: day = "Tuesday"; break;
			case 2: day = "Wednesday"; break;
			case 3: day = "Thursday"; break;
			case 4: day = "Friday"; break;
			case 5: day = "Saturday"; break;
			case 6: day = "Sunday"; break;
		}
		
		holder.title.setText(day);
		holder.subtitle.setText("Tap to view first/last tube");
        
		// With no day or no first-train list the row keeps only its day and hint, and colors are left as set
		// on a recycled view.
		if (daySchedule == null || daySchedule.getFirstTrains() == null) {
			holder.firstDescription.setText("");
			holder.lastDescription.setText("");
			return convertView;
		}
		
		// The stored line colour has no '#', so it is added. Line id 7 gets a fixed colour instead
		// of its own.
		String colorText = "#" + this.schedule.getLine().getColor();
		if (this.schedule.getLine().getId() == 7) {
			colorText = "#deb055";
		}
		
		// An empty list shows "Not Available", which differs from the null case above, where the
		// description is left blank.
		if (daySchedule.getFirstTrains().size() == 0) {
			holder.firstDescription.setText(Html.fromHtml("<b>Not Available</b>"));
		} else {
			String text = "";
			
			int count = 0;
			// Each train becomes a bold time, a line break and "to" with the destination; trains
			// are separated by "<br />". For example, two trains give "<b>05:30</b><br />to A<br
			// /><b>05:45</b><br />to B".
			for (TrainTime train : daySchedule.getFirstTrains()) {
				if (count > 0) { text += "<br />"; }
				// A train whose time or destination cannot be read is left out, but count still
				// rises, so the separator is still added before the next train.
				try {
					text += String.format("<b>%s</b><br />to %s", train.getTime(), train.getToStation().getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				++count;
			}
			holder.firstDescription.setText(Html.fromHtml(text));
		}
        
		if (daySchedule.getLastTrains().size() == 0) {
			holder.lastDescription.setText(Html.fromHtml("<b>Not Available</b>"));
		} else {
			String text = "";
			int count  = 0;
			for (TrainTime train : daySchedule.getLastTrains()) {
				if (count > 0) { text += "<br />"; }
				try {
					text += String.format("<b>%s</b><br />to %s", train.getTime(), train.getToStation().getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				count++;
			}
			holder.lastDescription.setText(Html.fromHtml(text));
		}
        
        // Text colour is set only on this branch; rows that returned early keep whatever colour a
        // recycled view had.
        holder.firstDescription.setTextColor(Color.parseColor(colorText));
        holder.lastDescription.setTextColor(Color.parseColor(colorText));

        return convertView;
	}

	/**
	 * Caches the four text views of a day row so that findViewById runs only on inflation.
	 */
	private static class DayViewHolder {
		TextView title;
		TextView subtitle;
		TextView firstDescription;
		TextView lastDescription;
	}

}
