/*
 * Feeds a sticky-header list of upcoming trains at one station, grouped under platform headers and
 * redrawn once a second so the countdowns stay current. setLines flattens the given departures
 * into one arrival list, at most eight per departure, and records each distinct platform number in
 * headerTitles. getHeaderId and getHeaderView group and label rows by that platform. getView
 * computes the seconds left from ServerClock on every bind. The constructor's timer drives those
 * rebinds by posting notifyDataSetChanged to the UI thread until the activity finishes or changes
 * configuration.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppPrefs;
import app.core.ServerClock;
import app.model.Arrival;
import app.model.Departure;
import app.model.Station;
import com.evlalor.londontubelive.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DepartureAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Keeps the row's child views in the row's tag, so a recycled row skips findViewById on each
     * of the timer's once-a-second rebinds.
     */
    private static class DepartureHolder {
        TextView titleView;
        TextView subtitleView;
        TextView timeAmountView;
        TextView timeTypeView;
        View lineColorView;
        RelativeLayout timeContainer;
        RelativeLayout nowContainer;
        ImageView nowIcon;
    }

    private static class HeaderHolder {
        TextView headerTitleView;
    }

    /**
     * Read once in the constructor, so a later change to the train-numbers preference shows only
     * in a new adapter.
     */
    private AppPrefs.TrainNumbersMode displayMode;
    private Timer refreshTimer;
    private Activity activity;
    /**
     * Its name is compared with each arrival's destination in getView to dim trains that end at
     * this station.
     */
    private Station listener;
    private LayoutInflater inflater;
    /**
     * Flat list in getItem order; consecutive entries from one departure share the same clone as
     * their getDeparture().
     */
    private ArrayList<Arrival> departures;
    /**
     * Distinct platform numbers in first-seen order; the index of a non-numeric platform here
     * serves as its header id.
     */
    private ArrayList<String> headerTitles;

    /**
     * Constructor
     *
     * @param activity calling activity
     * @param lines    list of departures
     * @param listener station the departures are shown for
     */
    public DepartureAdapter(Activity activity, ArrayList<Departure> lines, Station listener) {
        this.activity = activity;
        this.listener = listener;
        displayMode = AppPrefs.getTrainNumbersMode(activity);
        // Must exist before setLines, since buildDepartures adds to it.
        headerTitles = new ArrayList();
        setLines(lines);

        // Setup timer to refresh the time left
        refreshTimer = new Timer();
        // Delay 0 and period 1000 ms. The task runs on the Timer's own thread, so the rebind is
        // posted to the UI thread; notifyDataSetChanged re-runs getView, which recomputes each
        // countdown from the clock.
        refreshTimer.schedule(new TimerTask() {
            public void run() {
                // Cancels the timer once the activity is going away, so no more rebinds are posted
                // to it; a timer cancelled here is not restarted by this adapter.
                if (activity.isFinishing() || activity.isChangingConfigurations()) {
                    refreshTimer.cancel();
                    return;
                }
                try {
                    activity.runOnUiThread(new Runnable() {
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

    private ArrayList<Arrival> buildDepartures(ArrayList<Departure> dps) {
        // Compile list of departures into one list
        try {
            // headerTitles is not cleared first, so on repeated setLines calls, platforms from
            // earlier data keep their positions and new ones are appended.
            for (Departure left : dps) {
                if (!headerTitles.contains(left.getPlatformNumber())) {
                    headerTitles.add(left.getPlatformNumber());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception partway through skips the remaining departures but keeps the arrivals
        // already added.
        ArrayList<Arrival> arrivals = new ArrayList<Arrival>();
        try {
            for (Departure left : dps) {
                // Track how many added
                int j = 0;

                // Create a clone with no trains for arrivals to point to, to save on space
                Departure departure = (Departure) left.clone();
                // Replacing the clone's arrival list leaves it empty, and every arrival taken from
                // left is then pointed at this one clone.
                departure.setArrivals(new ArrayList<Arrival>());

                // Add arrivals into list and point to the departure
                for (Arrival arrival : left.getArrivals()) {
                    // This changes the caller's Arrival objects, so their getDeparture() now
                    // returns the clone.
                    arrival.setDeparture(departure);
                    arrivals.add(arrival);

                    // Only add 8 arrivals
                    j++;
                    // Example: a departure with 11 arrivals contributes its first 8, and one with
                    // 3 contributes all 3.
                    if (j >= 8) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrivals;
    }

    public void setLines(ArrayList<Departure> dps) {
        departures = buildDepartures(dps);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return departures.size();
    }

    @Override
    public long getHeaderId(int i) {
        try {
            // A numeric platform uses its own number, so "3" gives id 3. Zero, negative, null or
            // unparsable values fall through to the lookup below.
            int id = Integer.parseInt(departures.get(i).getDeparture().getPlatformNumber());
            if (id > 0) {
                return id;
            }
        } catch (Exception e1) {
            // do nothing
        }

        try {
            // Otherwise the id is the platform's index in headerTitles: with headerTitles ["1",
            // "A"], platform "A" gives 1. A platform that is not found, or a failure here, gives
            // 0.
            int j = 0;
            for (String headerTitle : headerTitles) {
                if (headerTitle.equals(departures.get(i).getDeparture().getPlatformNumber())) {
                    return j;
                }
                j++;
            }
        } catch (Exception e2) {
            // do nothing
        }
        return 0;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderHolder holder;
        if (view == null) {
            holder = new HeaderHolder();

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.platform_header_item, viewGroup, false);

            // Get stuff from view
            holder.headerTitleView = (TextView) view.findViewById(R.id.title);

            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }

        // Set the title text
        Arrival departure = (Arrival) getItem(i);
        String title;
        // The direction is appended only when it is non-empty and has no digits. Direction
        // "Northbound" on platform 2 gives "Platform 2 > Northbound" with the platform part in
        // bold. A direction containing any digit, or an empty one, gives just "Platform 2".
        if (departure.getDeparture().getDirection().length() > 0) {
            if (containsDigit(departure.getDeparture().getDirection())) {
                title = String.format("<b>Platform %s</b>", departure.getDeparture().getPlatformNumber());
            } else {
                title = String.format("<b>Platform %s</b> > %s", departure.getDeparture().getPlatformNumber(), departure.getDeparture().getDirection());
            }
        } else {
            title = String.format("<b>Platform %s</b>", departure.getDeparture().getPlatformNumber());
        }
        holder.headerTitleView.setText(Html.fromHtml(title));

        return view;
    }

    @Override
    public Object getItem(int i) {
        return departures.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DepartureHolder holder;
        if (view == null) {
            holder = new DepartureHolder();

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.departure_item, parent, false);

            // Get stuff from view
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.subtitleView = (TextView) view.findViewById(R.id.subtitle);
            holder.timeAmountView = (TextView) view.findViewById(R.id.timeAmount);
            holder.timeTypeView = (TextView) view.findViewById(R.id.timeType);
            holder.lineColorView = view.findViewById(R.id.lineColor);
            holder.timeContainer = (RelativeLayout) view.findViewById(R.id.time);
            holder.nowContainer = (RelativeLayout) view.findViewById(R.id.now);
            holder.nowIcon = (ImageView) view.findViewById(R.id.nowIcon);

            view.setTag(holder);
        } else {
            holder = (DepartureHolder) view.getTag();
        }

        // Get current departure
        Arrival departure = (Arrival) getItem(position);

        // Set the destination text
        holder.titleView.setText(departure.getDestination());

        // Set the subtitle text
        if (displayMode == AppPrefs.TrainNumbersMode.TRAIN_NUMBERS_INTERNAL && departure.getTrainNumber() != null) {
            // In TRAIN_NUMBERS_INTERNAL mode a non-empty train number becomes a prefix, as in
            // "123: " followed by the location. The VEHICLEID branch does the same with the
            // vehicle id. A null id falls to the last branch, which shows the location alone.
            if (departure.getTrainNumber().length() > 0) {
                holder.subtitleView.setText(departure.getTrainNumber() + ": " + departure.getCurrentLocation());
            } else {
                holder.subtitleView.setText(departure.getCurrentLocation());
            }
        } else if (displayMode == AppPrefs.TrainNumbersMode.TRAIN_NUMBERS_VEHICLEID && departure.getVehicleId() != null) {
            if (departure.getVehicleId().length() > 0) {
                holder.subtitleView.setText(departure.getVehicleId() + ": " + departure.getCurrentLocation());
            } else {
                holder.subtitleView.setText(departure.getCurrentLocation());
            }
        } else {
            holder.subtitleView.setText(departure.getCurrentLocation());
        }


        // Set the arrival time
        holder.nowIcon.getDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);
        // The clock value is divided by 1000 before the subtraction, so diff counts the seconds
        // that the labels below assume; the cast truncates to int.
        int diff = (int) (departure.getArrivalTime() - (ServerClock.currentTime() / 1000));
        // Integer division truncates: diff 119 gives minutes 1 and shows "1 min", while diff 150
        // gives "2 mins".
        int minutes = diff / 60;
        // An unknown departure shows "?" mins and overwrites the subtitle set above, whatever its
        // timing.
        if (departure.getDeparture().isUnknown()) {
            holder.timeContainer.setVisibility(View.VISIBLE);
            holder.nowContainer.setVisibility(View.GONE);
            holder.timeAmountView.setText("?");
            holder.timeTypeView.setText("mins");
            holder.subtitleView.setText("Not available right now");
        } else {
            // Every branch sets both containers' visibility and both texts, because a recycled row
            // keeps the state of the arrival it showed last. Diff of 0 or below shows the now
            // view, 1 shows "1 sec", 2 to 59 show "secs", and 60 to 119 show "1 min".
            if (diff <= 0) {
                holder.timeContainer.setVisibility(View.GONE);
                holder.nowContainer.setVisibility(View.VISIBLE);
                holder.timeAmountView.setText("");
                holder.timeTypeView.setText("");
            } else if (diff == 1) {
                holder.timeContainer.setVisibility(View.VISIBLE);
                holder.nowContainer.setVisibility(View.GONE);
                holder.timeAmountView.setText(String.valueOf(diff));
                holder.timeTypeView.setText("sec");
            } else if (diff < 60) {
                holder.timeContainer.setVisibility(View.VISIBLE);
                holder.nowContainer.setVisibility(View.GONE);
                holder.timeAmountView.setText(String.valueOf(diff));
                holder.timeTypeView.setText("secs");
            } else if (minutes == 1) {
                holder.timeContainer.setVisibility(View.VISIBLE);
                holder.nowContainer.setVisibility(View.GONE);
                holder.timeAmountView.setText(String.valueOf(minutes));
                holder.timeTypeView.setText("min");
            } else {
                holder.timeContainer.setVisibility(View.VISIBLE);
                holder.nowContainer.setVisibility(View.GONE);
                holder.timeAmountView.setText(String.valueOf(minutes));
                holder.timeTypeView.setText("mins");
            }
        }

        // Alter colors
        holder.lineColorView.setBackgroundColor(Color.parseColor("#" + departure.getDeparture().getLine().getColor()));
        // getColor must give the hex digits of a colour, because "#" is prepended and
        // Color.parseColor throws on anything else. A train whose destination equals this
        // station's name is dimmed, and its subtitle becomes a terminating message that overrides
        // the location or the unavailable text set above.
        if (departure.getDestination().equals(listener.getName())) {
            holder.titleView.setAlpha(0.15f);
            holder.subtitleView.setAlpha(0.10f);
            holder.timeAmountView.setAlpha(0.15f);
            holder.timeTypeView.setAlpha(0.10f);
            holder.nowContainer.setAlpha(0.2f);
            holder.subtitleView.setText("This train will terminate here.");
            // This uses the same id choice as the subtitle above: internal number "123" shows
            // "123: Terminating here", and a null or empty id keeps the generic message.
            if (displayMode == AppPrefs.TrainNumbersMode.TRAIN_NUMBERS_INTERNAL && departure.getTrainNumber() != null) {
                if (departure.getTrainNumber().length() > 0) {
                    holder.subtitleView.setText(departure.getTrainNumber() + ": Terminating here");
                } else {
                    holder.subtitleView.setText("This train will terminate here.");
                }
            } else if (displayMode == AppPrefs.TrainNumbersMode.TRAIN_NUMBERS_VEHICLEID && departure.getVehicleId() != null) {
                if (departure.getVehicleId().length() > 0) {
                    holder.subtitleView.setText(departure.getVehicleId() + ": Terminating here");
                } else {
                    holder.subtitleView.setText("This train will terminate here.");
                }
            } else {
                holder.subtitleView.setText("This train will terminate here.");
            }
        } else {
            // Full opacity is restored here because a recycled row may have been dimmed for a
            // terminating train.
            holder.titleView.setAlpha(1f);
            holder.subtitleView.setAlpha(0.6f);
            holder.timeAmountView.setAlpha(1f);
            holder.timeTypeView.setAlpha(0.6f);
            holder.nowContainer.setAlpha(1f);
        }

        return view;
    }

    /**
     * Checks if string contains a digit.
     * @param string string to check for digits
     * @return true if string contains digit, false otherwise
     */
    private static boolean containsDigit(String string) {
        try {
            // A null string throws inside the try and gives false, as does any string with no
            // digit; "Platform 2" returns true when it reaches the '2'.
            char[] chars = string.toCharArray();
            for (char c : chars) {
                if (Character.isDigit(c)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
