/*
 * Supplies the rows of a menu list, one per MenuOption, each showing that option's title, subtitle
 * and icon. getView inflates option_item only when no recycled row is given, and keeps the row's
 * views in a holder stored as the view's tag so later rows can reuse them.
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

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The caller's list is kept by reference, so getCount and getItem read whatever it holds at
     * the time.
     */
    private ArrayList<app.model.MenuOption> options;

    public OptionAdapter(Context context, ArrayList<app.model.MenuOption> options) {

        this.context = context;
        this.options = options;
    }


    @Override
    public int getCount() {
        return options.size();
    }


    @Override
    public Object getItem(int position) {

        try {
            // An out-of-range position is caught here and gives null instead of an exception.
            return options.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;

        if (convertView == null) {
            holder = new OptionViewHolder();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.option_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // With the holder in the tag, a recycled row skips the findViewById lookups on later
            // calls.
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        // get the option this view will represent
        app.model.MenuOption opt = (app.model.MenuOption) this.getItem(position);

        holder.title.setText(opt.getTitle());
        holder.subtitle.setText(opt.getSubtitle());
        // opt.getIcon() is used as a drawable resource id, and the drawable is loaded through the
        // context's resources.
        holder.icon.setImageDrawable(context.getResources().getDrawable(opt.getIcon()));

        return convertView;
    }


    private static class OptionViewHolder {
        TextView title;
        TextView subtitle;
        ImageView icon;
    }


}
