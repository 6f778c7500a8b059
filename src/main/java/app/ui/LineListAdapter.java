/*
 * Backs a plain list of the lines that serve one station. Each row shows the line name and colour
 * with a fixed prompt, and the icon and expand views are hidden. Rows are recycled through a view
 * holder stored as the view's tag.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalor.londontubelive.R;

import app.model.Station;
import app.model.TubeLine;

public class LineListAdapter extends BaseAdapter 
{

	private Station station;
	private Context context;
	private LayoutInflater inflater;

	public LineListAdapter(Context context, Station station) {
		this.context = context;
		this.station = station;
	}
	
	/**
	 * Any exception, such as a null station or line list or an out-of-range index, gives null
	 * instead.
	 */
	public TubeLine getItem (int i) {
		try {
			return station.getLines().get(i);
		} catch (Exception e) {
			return null;
		}
	}

	public int getCount () {
		try {
			// A station or line list that is null yields 0, so the list shows empty.
			return station.getLines().size();
		} catch (Exception e) {
			return 0;
		}
	}

	public long getItemId (int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LineViewHolder holder;
		if (convertView == null) {

			holder = new LineViewHolder();
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is the same one LineStatusAdapter uses, so the holder finds the same view
			// ids.
			convertView = inflater.inflate(R.layout.linestatus_item, parent, false);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.lineColor = convertView.findViewById(R.id.lineColor);
			holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.expandable = (TextView)convertView.findViewById(R.id.expandable);
			convertView.setTag(holder);

		} else {
			holder = (LineViewHolder)convertView.getTag();
		}

		TubeLine line = getItem(position);
		holder.title.setText(line.getName());
		holder.subtitle.setText("View first/last tube times");
		// The line colour is stored without the '#', so it is added here; Color.parseColor throws
		// IllegalArgumentException on a value that is not valid hex.
		holder.lineColor.setBackgroundColor(Color.parseColor("#" + line.getColor()));
		holder.icon.setVisibility(View.GONE);
		holder.expandable.setVisibility(View.GONE);

		return convertView;

	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	public static class LineViewHolder {
		TextView title;
		TextView subtitle;
		View lineColor;
		ImageView icon;
		TextView expandable;
	}

}
