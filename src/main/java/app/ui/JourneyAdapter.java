/*
 * Feeds a ListView with one row per journey leg plus a final destination row, and draws a route
 * diagram beside each stop. getCount and getItem define the rows: positions below the leg count
 * map to legs, and the position equal to the leg count is the destination, for which getItem
 * returns null. getView reuses inflated rows through a view holder kept in each row's tag. It sets
 * the title and subtitle, builds the carriage strip, and colours the connecting lines and half
 * circles from the line colours of the current and previous legs. setJourney swaps in a new
 * journey and asks the list to redraw.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ColorUtils;
import app.core.MarkerDrawables;
import app.model.CarriageInfo;
import app.model.Journey;
import app.model.JourneyLeg;

import com.evlalor.londontubelive.R;

import java.util.ArrayList;

public class JourneyAdapter extends BaseAdapter
{
	private ArrayList<Integer> itemIds = new ArrayList<Integer>();
	private Context context;
	/**
	 * getCount and getView dereference it directly, so it has to be non-null before the list asks
	 * for rows.
	 */
	private Journey journey;
	/**
	 * Fetched in getView the first time a row has to be inflated.
	 */
	private LayoutInflater inflater;

	public JourneyAdapter(Context context, Journey journey)
	{
		this.context = context;
		this.journey = journey;
	}

	/**
	 * notifyDataSetChanged makes the list call getCount and getView again, so the new journey's
	 * rows replace the old ones.
	 */
	public void setJourney(Journey journey)
	{
		this.journey = journey;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// An empty, incomplete journey shows nothing; otherwise there is one extra row for the
		// destination. For example, three legs give four rows, and a complete journey with no legs
		// gives one destination-only row.
		if (journey.getLegs().size() == 0 && !journey.isComplete())
			return 0;
		else
			return journey.getLegs().size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Positions outside the leg list, including the destination row at index legs.size(), fall
		// into the catch and yield null rather than throwing.
		try
		{
			return journey.getLegs().get(position);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id; nothing is derived from the leg itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		final JourneyViewHolder holder;
		// A fresh row is inflated and its child views are looked up once; recycled rows carry the
		// holder in their tag, so the lookups are skipped on reuse.
		if (convertView == null)
		{
			holder = new JourneyViewHolder();

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.journey_planner_item, parent, false);

			holder.row            = convertView.findViewById(R.id.row);
			holder.title          = convertView.findViewById(R.id.title);
			holder.subtitle       = convertView.findViewById(R.id.subtitle);
			holder.topCircle		  	= convertView.findViewById(R.id.topCircle);
			holder.bottomCircle       	= (ImageView) convertView.findViewById(R.id.bottomCircle);
			holder.topHorizontalLine       	= convertView.findViewById(R.id.topHorizontalLine);
			holder.bottomHorizontalLine       	= convertView.findViewById(R.id.bottomHorizontalLine);
			holder.verticalLine1       	= convertView.findViewById(R.id.verticalLine1);
			holder.verticalLine2       	= convertView.findViewById(R.id.verticalLine2);
			holder.carriage = convertView.findViewById(R.id.carriage);

			convertView.setTag(holder);
		}
		else
		{
			holder = (JourneyViewHolder) convertView.getTag();
		}

		// The vertical line halves are sized from the row's measured height, which is only known
		// after layout, so the work waits for the next pre-draw pass.
		holder.row.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {

							RelativeLayout.LayoutParams vlp1 = (RelativeLayout.LayoutParams) holder.verticalLine1.getLayoutParams();
							RelativeLayout.LayoutParams vlp2 = (RelativeLayout.LayoutParams) holder.verticalLine2.getLayoutParams();

							// The division is on ints, so a 101 px row gives 50 + 1 = 51 px for
							// each line.
							vlp1.height = (int)Math.ceil(holder.row.getMeasuredHeight()/2) + 1;
							vlp2.height = (int)Math.ceil(holder.row.getMeasuredHeight()/2) + 1;

							holder.verticalLine1.setLayoutParams(vlp1);
							holder.verticalLine2.setLayoutParams(vlp2);

							// Remove the listener so the line heights are only set once
							holder.row.getViewTreeObserver().removeOnPreDrawListener(this);

							// Returning true lets the current draw go ahead.
							return true;
						}
					});

		JourneyLeg leg = (JourneyLeg) getItem(position);
		// This can be null when the journey has no legs. The destination branch only reads its
		// colour when it exists.
		JourneyLeg lastLeg = (JourneyLeg) getItem(journey.getLegs().size() - 1);
		String title = "";
		String subtitle = "";
		Drawable topDrawable = null;
		Drawable bottomDrawable = null;

		// The row after the last leg is the destination. It has no carriage strip and no top line,
		// and its bottom horizontal line and both vertical lines take the last leg's line colour,
		// a hex string that gets a leading # before parsing.
		if (position == journey.getLegs().size())
		{
			title = journey.getDestination().getName();
			holder.carriage.setVisibility(View.GONE);
			holder.topHorizontalLine.setVisibility(View.GONE);
			holder.bottomHorizontalLine.setVisibility(View.VISIBLE);
			if (lastLeg != null)
			{
				holder.bottomHorizontalLine.setBackgroundColor(Color.parseColor("#" + lastLeg.getLine().getColor()));
				holder.verticalLine1.setBackgroundColor(Color.parseColor("#" + lastLeg.getLine().getColor()));
				holder.verticalLine2.setBackgroundColor(Color.parseColor("#" + lastLeg.getLine().getColor()));
			}
			subtitle = "Destination";
		}
		else
		{
			// The stop name comes from the leg's station when that name is non-empty, otherwise
			// from the leg's own name.
			if (leg.getStation() != null && leg.getStation().getName().length() > 0)
				title = leg.getStation().getName();
			else
				title = leg.getName();

			// The line id picks the subtitle: -2, -3, -4 and 91 get their own wording, and any
			// other id is described by the line name plus the towards text when that is non-empty.
			if (leg.getLine().getId() == -2)
				subtitle = "Walking";
			else if (leg.getLine().getId() == -3)
				subtitle = "Replacement Bus Service";
			else if (leg.getLine().getId() == -4)
				subtitle = String.format("%s Bus", leg.getTowards());
			else if (leg.getLine().getId() == 91)
			{
				boolean hasAdded = false;

				// With id 91, a null or empty towards value falls back to the generic text.
				if (leg.getTowards() != null && leg.getTowards().length() > 0)
				{
					subtitle = String.format("%s Train", leg.getTowards());
					hasAdded = true;
				}

				if (!hasAdded)
					subtitle = "Train Service";
			}
			else
			{
				if (leg.getTowards().length() == 0)
				{
					subtitle = String.format("%s Line", leg.getLine().getName());
				}
				else
				{
					subtitle = String.format("%s Line (%s)", leg.getLine().getName(), leg.getTowards());
				}
			}

			holder.carriage.setVisibility(View.VISIBLE);
			holder.carriage.removeAllViews();

			// Builds numberOfCars numbered cells followed by one driver icon, so the loop runs one
			// extra time. Labels count down: with 4 cars the strip reads 4, 3, 2, 1, then the
			// driver.
			for (int i = 0; i < leg.getLine().getNumberOfCars() + 1; i++)
			{
				if (i >= leg.getLine().getNumberOfCars())
				{
					ImageView driver = new ImageView(context);
					driver.setImageResource(R.drawable.driver);
					LinearLayout.LayoutParams frame = new LinearLayout.LayoutParams(ColorUtils.dpToPx(context, 20), ColorUtils.dpToPx(context, 20));
					frame.setMargins(0,0,ColorUtils.dpToPx(context, 2),0);
					driver.setLayoutParams(frame);
					holder.carriage.addView(driver);
				}
				else
				{
					TextView text = new TextView(context);
					text.setText(String.format("%d", leg.getLine().getNumberOfCars() - i));
					boolean hasInfo = false;

					// A cell is highlighted when numberOfCars minus some CarriageInfo's carriage
					// number equals i, so the highlighted cell is the one labelled with that
					// number. With 4 cars, carriage 3 gives i = 1, whose label is 3.
					for (CarriageInfo info : leg.getCarriageInfos())
						if (leg.getLine().getNumberOfCars() - info.getCarriageNumber() == i)
							hasInfo = true;

					if (hasInfo)
					{
						text.setBackgroundColor(Color.BLACK);
						text.setTextColor(Color.WHITE);
					}
					else
					{
						text.setBackgroundColor(Color.parseColor("#eeeeee"));
						text.setTextColor(Color.BLACK);
					}
					text.setGravity(Gravity.CENTER);
					text.setTypeface(text.getTypeface(), Typeface.BOLD);
					text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

					// Each cell is a 20 dp square with a 2 dp gap on the right, the same size as
					// the driver icon.
					LinearLayout.LayoutParams frame = new LinearLayout.LayoutParams(ColorUtils.dpToPx(context, 20), ColorUtils.dpToPx(context, 20));
					frame.setMargins(0,0,ColorUtils.dpToPx(context, 2),0);

					text.setLayoutParams(frame);
					holder.carriage.addView(text);
				}
			}

			// The strip is still built but is hidden when the leg has no carriage data.
			if (leg.getCarriageInfos().size() == 0)
				holder.carriage.setVisibility(View.GONE);

			// The first leg starts the route, so it shows a top horizontal line and both vertical
			// lines in its own colour, and gets no half circles.
			if (position == 0)
			{
				holder.topHorizontalLine.setVisibility(View.VISIBLE);
				holder.bottomHorizontalLine.setVisibility(View.GONE);
				holder.topHorizontalLine.setBackgroundColor(Color.parseColor("#" + leg.getLine().getColor()));
				holder.verticalLine1.setBackgroundColor(Color.parseColor("#" + leg.getLine().getColor()));
				holder.verticalLine2.setBackgroundColor(Color.parseColor("#" + leg.getLine().getColor()));
			}
			else
			{
				// At a change between legs, the upper half circle and verticalLine1 use the
				// previous leg's colour, and the lower half circle and verticalLine2 use the
				// current leg's.
				JourneyLeg lastLegLocal = (JourneyLeg) getItem(position - 1);
				topDrawable = MarkerDrawables.createHalfCircleDrawable(context, lastLegLocal, MarkerDrawables.CircleHalf.UPPER_CIRCLE);
				bottomDrawable = MarkerDrawables.createHalfCircleDrawable(context, leg, MarkerDrawables.CircleHalf.LOWER_CIRCLE);
				holder.topHorizontalLine.setVisibility(View.GONE);
				holder.bottomHorizontalLine.setVisibility(View.GONE);
				holder.verticalLine1.setBackgroundColor(Color.parseColor("#" + lastLegLocal.getLine().getColor()));
				holder.verticalLine2.setBackgroundColor(Color.parseColor("#" + leg.getLine().getColor()));
			}
		}

		holder.title.setText(title);
		holder.subtitle.setText(subtitle);
		holder.topCircle.setImageDrawable(topDrawable);
		holder.bottomCircle.setImageDrawable(bottomDrawable);

		// Only rows between the first and the destination get drawables. The others leave them
		// null, so their circle views are hidden, which also clears marks left on a recycled row.
		if (topDrawable == null)
			holder.topCircle.setVisibility(View.GONE);
		else
			holder.topCircle.setVisibility(View.VISIBLE);

		if (bottomDrawable == null)
			holder.bottomCircle.setVisibility(View.GONE);
		else
			holder.bottomCircle.setVisibility(View.VISIBLE);

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById calls.
	 */
	private static class JourneyViewHolder
	{
		RelativeLayout row;
		TextView title;
		TextView subtitle;
		ImageView topCircle;
		ImageView bottomCircle;
		View topHorizontalLine;
		View bottomHorizontalLine;
		View verticalLine1;
		View verticalLine2;
		LinearLayout carriage;
	}

}
