package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalor.londontubelive.R;

import app.core.ServerClock;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter for a station's line statuses; rows past the received lines show a disclaimer for each
 * station line that sent no data, so getCount follows the station's line list, not the received
 * list.
 */
public class LineStatusAdapter3 extends BaseAdapter {

    private ArrayList<app.model.TubeLine> lines;
    private app.model.Station station;
    private boolean updating;
    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<Integer> lineIds;
    private Timer timer;

    public LineStatusAdapter3(final Activity activity, ArrayList<app.model.TubeLine> lines, ArrayList<Integer> lineIds, app.model.Station station, boolean updating) {

        this.activity = activity;
        this.station = station;
        this.lineIds = lineIds;
        update(lines, lineIds, updating);

        // refresh the list every second so the countdowns stay current
        timer = new Timer();
        // Fires immediately and then every 1000 ms until the activity is finishing or being
        // recreated, when the timer cancels itself.
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    if (activity.isFinishing() || activity.isChangingConfigurations()) {
                        timer.cancel();
                        return;
                    }
                    // TimerTask runs on the timer's own thread; notifyDataSetChanged must run on
                    // the UI thread, hence the hop.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 0, 1 * 1000);
    }

    /**
     * Builds the status text for a line from its departure data.
     */
    private String buildStatusText(app.model.TubeLine line) {

        String text = "";

        // one entry per platform / direction, showing its first train

        boolean isFirst = true;
        for (app.model.Departure departure : line.getDepartures()) {

            // add formatting between each platform / line in the list, not before the first
            if (!isFirst) {
                text += "\n";
            }

            if (departure.getPlatformName().length() > 0) {
                // show the direction

                text += String.format("%s: ", departure.getPlatformName());
            } else {
                text += String.format("Platform %s: ", departure.getPlatformNumber());

            }

            if (departure.getArrivals().size() == 0) {
                text += "NO SERVICES";

            } else {

                // get the first train for this direction
                app.model.Arrival arrival = departure.getArrivals().get(0);

                // Assumes arrival.getArrivalTime() is in epoch seconds and ServerClock.currentTime() in
                // milliseconds; dividing by 1000 aligns them. Example: e()=1000130 and clock
                // 1000010000 ms gives 120 s, shown as "2 mins".
                int secondsUntil = (int) (arrival.getArrivalTime() - (ServerClock.currentTime() / 1000));
                // Integer division truncates: 119 s gives 1, shown as "1 min".
                int minutesUntil = secondsUntil / 60;


                // The departure flag overrides any timing, even when arrivals exist.
                if (departure.isUnknown()) {
                    text += "UNKNOWN";
                } else {
                    // Zero or negative means the train is due or already past, shown as "Now".
                    if (secondsUntil <= 0) {
                        text += String.format("%s (Now)", arrival.getDestination());
                    } else if (secondsUntil == 1) {
                        text += String.format("%s (%d sec)", arrival.getDestination(), secondsUntil);
                    } else if (secondsUntil < 60) {
                        text += String.format("%s (%d secs)", arrival.getDestination(), secondsUntil);
                    } else if (minutesUntil == 1) {
                        text += String.format("%s (%d min)", arrival.getDestination(), minutesUntil);
                    } else {
                        text += String.format("%s (%d mins)", arrival.getDestination(), minutesUntil);
                    }


                }

            }

            isFirst = false;
        }

        // format the status data
        String formattedText = "";
        try {

            // Second pass drops a platform's "NO SERVICES" line when the same platform label also
            // carries a real status elsewhere in the text.
            for (String text2 : text.split("\n")) {

                // if we're dealing with a no services line...
                if (text2.contains("NO SERVICES")) {

                    // if the same platform / direction appears elsewhere with another status,
                    // the no services line is left out of the final list
                    int firstColonIndex = text2.split(":")[0].length();
                    // Label is everything before the first colon, e.g. "Platform 2" from "Platform
                    // 2: NO SERVICES".
                    String firstPlatformText = text2.substring(0, firstColonIndex);

                    // Substring count, so a label that is a prefix of another ("Platform 1" inside
                    // "Platform 12") is counted too, which can drop a NO SERVICES line wrongly.
                    int numPlatforms = countOccurrences(firstPlatformText, text);
                    int numNoServices = countOccurrences(text2, text);

                    // if no services is the only status for it, it is kept
                    if (numPlatforms > numNoServices) {
                        continue;
                    }
                }

                if (formattedText.length() > 0) {
                    formattedText += "\n";
                }

                formattedText += text2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the unfiltered text is shown rather than nothing.
            formattedText = text;
        }
        return formattedText;
    }

    /**
     * Counts non-overlapping occurrences: "aa" in "aaaa" gives 2. An empty match would never
     * advance and loops forever.
     */
    private int countOccurrences(String match, String text) {
        int fromIndex = 0;
        int numOccurrences = 0;
        while (fromIndex != -1) {
            // iterate through the original string
            // searching for the appearance of the
            // pattern
            fromIndex = text.indexOf(match, fromIndex);
            if (fromIndex != -1) {
                // when match is found, increase counter,
                // move starting position to beyond
                // where the pattern was found
                numOccurrences++;
                // Skipping past the match is what makes the count non-overlapping.
                fromIndex += match.length();
            }
        }
        return numOccurrences;
    }

    @Override
    public app.model.TubeLine getItem(int position) {
        // Positions beyond the received lines return null; getView reads null as a disclaimer row.
        try {
            return lines.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the data lists by reference; when updating is true every received row shows
     * "Updating..." instead of times.
     */
    public void update(ArrayList<app.model.TubeLine> lines, ArrayList<Integer> lineIds, boolean updating) {

        this.lines = lines;
        this.lineIds = lineIds;
        this.updating = updating;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // With no received lines nothing is shown, even disclaimers; otherwise the row count is
        // the station's line count, assuming every received line is one of them.
        if (lines.size() > 0) {
            // if there is information from TfL, we're going to return the number of lines at this
            // station.

            return station.getLines().size();
        } else {
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineViewHolder holder;

        if (convertView == null) {
            holder = new LineViewHolder();
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.linestatus_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.lineColor = convertView.findViewById(R.id.lineColor);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.expandable = (TextView) convertView.findViewById(R.id.expandable);
            convertView.setTag(holder);
        } else {
            holder = (LineViewHolder) convertView.getTag();
        }

        holder.icon.setVisibility(View.GONE);
        holder.expandable.setVisibility(View.GONE);

        // get the line this view will represent
        app.model.TubeLine line = getItem(position);

        if (line == null) {
            // if the line is null, we're at the end of the line status so we need to build disclaimers
            // based on what we were expecting to see vs what we actually got

            // index among the station's lines that no information was received for
            int overallIndex = position - lines.size();

            // keep a count of the lines without information we've found so we can determine if
            // this one is at the expected index
            int currentIndex = 0;

            // loop through all lines that stop here
            for (app.model.TubeLine currentLine : station.getLines()) {

                // loop through all the lines we received and see if the current line matches any
                boolean isReceived = false;
                for (app.model.TubeLine line2 : lines) {
                    if (line2.getId() == currentLine.getId()) {
                        isReceived = true;

                        break;
                    }
                }

                // if the current line didn't match any of the lines we received, count it
                if (!isReceived) {
                    currentIndex++;
                }

                // if the currentIndex matches the index we expected it to be at based on
                // our view position, show it
                if (currentIndex > overallIndex) {
                    holder.title.setText(currentLine.getName());

                    boolean disclaimerFound = false;
                    // lineIds lists lines with no online departure data, which picks the wording
                    // below.
                    for (Integer id : lineIds) {
                        if (currentLine.getId() == id) {
                            disclaimerFound = true;
                        }
                    }

                    if (!disclaimerFound) {
                        holder.subtitle.setText("Departure information is temporarily unavailable for this line from here.");
                    } else {
                        holder.subtitle.setText("TfL do not have online departure information for this line from here.");
                    }

                    // a() is expected to be a hex colour without "#"; parseColor throws on
                    // anything else.
                    holder.lineColor.setBackgroundColor(Color.parseColor("#" + currentLine.getColor()));

                    break;
                }

            }


            return convertView;
        } else {
            // this one exists

            holder.title.setText(line.getName());

            String statusText = buildStatusText(line);

            // Status is still built first so formatting runs even while the placeholder is shown.
            if (updating) {
                statusText = "Updating...";
            }

            holder.subtitle.setText(statusText);

            holder.lineColor.setBackgroundColor(Color.parseColor("#" + line.getColor()));

            return convertView;
        }

    }

    private static class LineViewHolder {
        TextView title;
        TextView subtitle;
        View lineColor;
        ImageView icon;
        TextView expandable;
    }


}
