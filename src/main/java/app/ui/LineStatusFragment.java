/*
 * Shows current line status and weekend work as two swipeable lists, first filled from the cache
 * in onActivityCreated and then refreshed from TubeApi. startTimers runs each refresh at once,
 * then every 2 minutes for line status and every 5 minutes for weekend work. Each refresh fetches
 * on a new background thread and applies the result on the UI thread. A null result schedules one
 * retry 10 seconds later on the same timer. onPause cancels both timers, and onResume restarts
 * them once onActivityCreated has set shouldRefresh.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import app.core.TubeApi;
import app.core.TubeCache;
import app.model.LineStatus;
import com.evlalor.londontubelive.R;
import com.evlalor.londontubelive.libraries.SlidingTabLayout;
import com.manuelpeinado.refreshactionitem.ProgressIndicatorType;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LineStatusFragment extends DataFragment {

    private View rootView;
    private ViewPager pager;
    private SlidingTabLayout tabLayout;
    private ListView lineStatusList;
    private ListView weekendList;
    private LineStatusAdapter2 lineAdapter;
    private ArrayList<LineStatus> lineStatuses;
    private LineStatusAdapter2 weekendAdapter;
    private ArrayList<LineStatus> weekendStatuses;
    /**
     * Set in onCreateOptionsMenu; until then, the refresh callbacks' menu calls throw and are
     * caught.
     */
    private Menu menu;
    private Timer lineTimer;
    private Timer weekendTimer;
    /**
     * Keeps onResume from starting timers unless onActivityCreated has already run, since the
     * lists and adapters are set up there.
     */
    private boolean shouldRefresh;

    /**
     * Start the line status and weekend work updates.
     */
    private void startTimers() {
        // Line status
        if (lineTimer != null) {
            // Cancelling first keeps repeated calls, such as onActivityCreated followed by
            // onResume, from leaving two timers firing.
            lineTimer.cancel();
            lineTimer = null;
        }
        lineTimer = new Timer();
        // Delay 0 and period 120000 ms, so a fetch starts at once and then every 2 minutes. The
        // task runs on the timer thread, so it moves to the UI thread, where refreshLineStatuses
        // reads lineStatuses and the menu.
        lineTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            refreshLineStatuses();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 120000);

        // Weekend work
        if (weekendTimer != null) {
            weekendTimer.cancel();
            weekendTimer = null;
        }
        weekendTimer = new Timer();
        // Same pattern with a period of 300000 ms, which is 5 minutes.
        weekendTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            refreshWeekendStatuses();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 300000);
    }

    /**
     * Refresh the line status data in the background.
     */
    private void refreshLineStatuses() {
        // lineStatuses must be non-null here; it is assigned from the cache before the timers
        // start. The spinner appears only when the first entry is the "Status Unknown"
        // placeholder, so real data refreshes without it.
        if (lineStatuses.size() > 0) {
            if (lineStatuses.get(0).getStatus().equals("Status Unknown")) {
                try {
                    menu.findItem(R.id.progress_button).setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Thread thread = new Thread(new Runnable() {
            public void run() {
                final ArrayList<LineStatus> lines;
                // The fetch runs on this worker thread, and its result is handed back through
                // runOnUiThread, where the list and adapter are updated.
                lines = TubeApi.getLineStatus(getActivity());
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // A null result marks a failed fetch. If the timer has already
                                // been cancelled or set to null, scheduling throws, the catch
                                // below runs, and the progress item is left as it was.
                                if (lines == null) {
                                    // On lineTimer, so onPause cancels the retry with the periodic
                                    // refresh; onResume fetches again.
                                    Timer timer = lineTimer;
                                    timer.schedule(new TimerTask() {
                                        public void run() {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    refreshLineStatuses();
                                                }
                                            });
                                        }
                                    }, 10000);
                                } else {
                                    // Replacing the field keeps the placeholder check above in
                                    // step with what the adapter shows.
                                    lineStatuses = lines;
                                    lineAdapter.setLines(lineStatuses);
                                }
                                menu.findItem(R.id.progress_button).setVisible(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Refresh the weekend work data in the background.
     */
    private void refreshWeekendStatuses() {
        // Works like refreshLineStatuses but skips the placeholder check. It fetches on a worker
        // thread, retries after 10 seconds on weekendTimer when the result is null, and otherwise
        // hands the list to weekendAdapter.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final ArrayList<LineStatus> lines;
                lines = TubeApi.getWeekend(getActivity());
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (lines == null) {
                                    Timer timer = weekendTimer;
                                    timer.schedule(new TimerTask() {
                                        public void run() {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    refreshWeekendStatuses();
                                                }
                                            });
                                        }
                                    }, 10000);
                                } else {
                                    weekendStatuses = lines;
                                    weekendAdapter.setLines(weekendStatuses);
                                }
                                menu.findItem(R.id.progress_button).setVisible(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get cached data
        lineStatuses = TubeCache.getCachedLineStatus(getActivity(), true);
        weekendStatuses = TubeCache.getCachedWeekend(getActivity());

        // StatusPagerAdapter moves the pager's child layouts into its own page list, so the two
        // list views become its pages in layout order.
        StatusPagerAdapter mPagerAdapter = new StatusPagerAdapter((ViewGroup) rootView.findViewById(R.id.pager));
        pager.setAdapter(mPagerAdapter);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is line status; any other page counts as weekend work.
                if (position == 0) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Line Status");
                } else {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Weekend Work");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Start timers
        startTimers();
        // The timers start before the adapters are set, but their first refresh reaches the UI
        // thread only as a posted runnable. That runnable runs after this method returns, by which
        // time lineAdapter and weekendAdapter exist.
        shouldRefresh = true;

        // Set adapters
        lineAdapter = new LineStatusAdapter2(getActivity(), lineStatuses, false);
        // The wrapper is given the ids of each row's toggle view and its expandable area.
        lineStatusList.setAdapter(new SlideExpandableListAdapter(lineAdapter, R.id.row, R.id.expandable));
        weekendAdapter = new LineStatusAdapter2(getActivity(), weekendStatuses, true);
        weekendList.setAdapter(new SlideExpandableListAdapter(weekendAdapter, R.id.row, R.id.expandable));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.spinner, menu);
        this.menu = menu;
        try {
            // The refresh item is set up as an indeterminate spinner and then hidden; only
            // refreshLineStatuses shows it.
            MenuItem refreshItem = menu.findItem(R.id.progress_button);
            RefreshActionItem refreshActionItem = (RefreshActionItem) MenuItemCompat.getActionView(refreshItem);
            refreshActionItem.setMenuItem(refreshItem);
            refreshActionItem.showProgress(true);
            refreshActionItem.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);
            refreshItem.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and menu stays null.
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_linestatus, container, false);

        // Get the view pager
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        // Get the sliding tab layout
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.slidingTabLayout);

        // Get stuff from view
        lineStatusList = (ListView) rootView.findViewById(R.id.lineStatusList);
        weekendList = (ListView) rootView.findViewById(R.id.weekendList);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        pager = null;
        lineStatusList = null;
        weekendList = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Cancel timers
        if (lineTimer != null) {
            // Cancelling also drops any pending 10-second retries, since they are scheduled on
            // these timers. Nulling lets startTimers build fresh ones.
            lineTimer.cancel();
            lineTimer = null;
        }
        if (weekendTimer != null) {
            weekendTimer.cancel();
            weekendTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Start timers
        if (shouldRefresh) {
            // Fetches start again at once on return, because each new timer fires with delay 0.
            startTimers();
        }
        super.onResume();
    }
}
