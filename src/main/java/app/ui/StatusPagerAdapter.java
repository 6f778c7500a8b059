/*
 * Turns the child views of an existing layout into ViewPager pages without creating any views. The
 * constructor detaches each child into pages in order. instantiateItem attaches a page to the
 * pager at full size and destroyItem detaches it, while pages keeps every view so the same one is
 * reused.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class StatusPagerAdapter extends PagerAdapter {

    private List<View> pages = new ArrayList<>();

    /**
     * Setup the viewpager.
     *
     * @param viewPagerContainer layout whose child views become the pages
     */
    public StatusPagerAdapter(ViewGroup viewPagerContainer) {

        // Move the child views out of the container into the page list
        int count = viewPagerContainer.getChildCount();
        // Taking index 0 each time and re-reading the count empties the container front to back
        // and keeps the page order; a container with no children gives zero pages.
        while (count > 0) {

            pages.add(viewPagerContainer.getChildAt(0));
            viewPagerContainer.removeViewAt(0);

            count = viewPagerContainer.getChildCount();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        // Full-size params are set on each attach and replace whatever params the view had in its
        // first container.
        ViewGroup.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles are fixed: position 0 is LINE STATUS and any other position is WEEKEND.
        if (position == 0) {
            return "LINE STATUS";
        } else {
            return "WEEKEND";
        }
    }
}
