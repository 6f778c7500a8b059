/*
 * Adapts a list of LineStatus entries to rows that show the line name, its status, a colour bar,
 * an alert icon and a longer explanatory text. getView reuses rows through a holder stored in the
 * view tag. It picks the explanatory text from the status, the first disruption, the weekendMode
 * flag given at construction and the current day. setLines replaces the list and triggers a
 * redraw.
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

import app.model.Disruption;
import app.model.LineStatus;

import com.evlalor.londontubelive.R;

import java.util.ArrayList;
import java.util.Calendar;

public class LineStatusAdapter2 extends BaseAdapter
{

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<LineStatus> lines;
	/**
	 * Fixed at construction; it selects the wording used when a line has no disruptions.
	 */
	private boolean weekendMode;

	public LineStatusAdapter2(Context context, ArrayList<LineStatus> lines, boolean weekendMode)
	{
		this.context = context;
		this.lines = lines;
		this.weekendMode = weekendMode;
	}

	public void setLines(ArrayList<LineStatus> lines)
	{
		this.lines = lines;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return lines.size();
	}

	@Override
	public Object getItem(int position)
	{
		try
		{
			return lines.get(position);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Rows are identified by their line id; -1 comes back when the position or the line is
	 * missing.
	 */
	@Override
	public long getItemId(int position)
	{
		try
		{
			return lines.get(position).getLine().getId();
		}
		catch (Exception e)
		{
			return -1L;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		final LineStatusViewHolder holder;
		if (convertView == null)
		{
			holder = new LineStatusViewHolder();

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.linestatus_item_selector, parent, false);

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.expandable = (TextView) convertView.findViewById(R.id.expandable);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.lineColor = convertView.findViewById(R.id.lineColor);

			convertView.setTag(holder);
		}
		else
		{
			holder = (LineStatusViewHolder) convertView.getTag();
		}

		LineStatus lineStatus = (LineStatus) getItem(position);

		// A missing entry returns the row unchanged, so a recycled row keeps its previous content.
		if (lineStatus == null)
			return convertView;

		holder.title.setText(lineStatus.getLine().getName());
		holder.subtitle.setText(lineStatus.getStatus());

		// The text is chosen in this order: unknown status, then the first disruption's
		// description, then the weekday or weekend default.
		if (lineStatus.getStatus().equals("Status Unknown"))
		{
			holder.expandable.setText("Connect to the internet to update.");
		}
		else if (lineStatus.getDisruptions().size() > 0)
		{
			Disruption disruption = lineStatus.getDisruptions().get(0);
			holder.expandable.setText(disruption.getDescription());
		}
		else if (!weekendMode)
		{
			holder.expandable.setText("A good service is currently in operation.");

			// Show weekend message on weekend
			if (!lineStatus.getStatus().equals("Good Service") && !lineStatus.getStatus().equals("Status Unknown"))
			{
				int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

				if (day == Calendar.SATURDAY || day == Calendar.SUNDAY)
					holder.expandable.setText("Please check the 'Weekend' tab for information about engineering works on this line.");
			}
		}
		else
		{
			holder.expandable.setText("A good service is planned on this line.");
		}

		// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
		// between statuses.
		if (lineStatus.getStatus().equals("Good Service") || lineStatus.getStatus().equals("Status Unknown"))
			holder.icon.setVisibility(View.INVISIBLE);
		else
			holder.icon.setVisibility(View.VISIBLE);

		// Line colours are hex strings without the leading #, so one is added before parsing.
		holder.lineColor.setBackgroundColor(Color.parseColor("#" + lineStatus.getLine().getColor()));

		return convertView;
	}

	private static class LineStatusViewHolder
	{
		TextView title;
		TextView subtitle;
		TextView expandable;
		ImageView icon;
		View lineColor;
	}

}
