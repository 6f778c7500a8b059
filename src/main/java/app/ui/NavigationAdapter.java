/*
 * Supplies the navigation list rows, each a title with its icon, from two parallel arrays passed
 * in by the caller; rows are recycled through a holder kept in the view tag.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalor.londontubelive.R;

public class NavigationAdapter extends BaseAdapter {

    private static class NavigationHolder {
        TextView titleView;
        ImageView iconView;
    }

    /**
     * Fetched again each time a row is inflated.
     */
    LayoutInflater inflater;
    Context context;
    String[] titles;
    /**
     * Parallel to titles: icons[i] is the image resource for titles[i].
     */
    int[] icons;

    /**
     * Constructor
     *
     * @param context context to inflate views with
     * @param titles  list of titles for navigation items
     * @param icons   respective icon for each navigation item
     */
    public NavigationAdapter(Context context, String[] titles, int[] icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The row count comes from titles alone, so icons needs at least as many entries; getItem
        // returns the title string and the id is the position.
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return titles[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NavigationHolder holder;
        if (view == null) {
            holder = new NavigationHolder();

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.navigation_item, parent, false);

            // Get stuff from view
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);

            view.setTag(holder);
        } else {
            holder = (NavigationHolder) view.getTag();
        }

        holder.titleView.setText(titles[position]);
        holder.iconView.setImageResource(icons[position]);

        return view;
    }
}
