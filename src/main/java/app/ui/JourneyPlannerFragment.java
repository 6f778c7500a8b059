/*
 * Lets the user pick an origin and destination station from auto-complete fields, then shows the
 * planned route. onCreateView binds the widgets, and onActivityCreated, which runs after it, wires
 * the suggestion adapter, the click listeners and the JourneyAdapter list. Picking, swapping or
 * retrying calls searchIfValid, which starts loadJourney only when both stations are set and their
 * ids differ. loadJourney fetches the route on a background thread. Back on the UI thread it fills
 * the minutes and changes summary and hands the journey to the adapter, or shows the invalid
 * container when no route comes back.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.view.MenuItemCompat;

import app.core.AdManager;
import app.core.AlertDialogs;
import app.core.Dialogs;
import app.core.TransitDatabase;
import app.core.TubeApi;
import app.model.Journey;
import app.model.Station;

import com.evlalor.londontubelive.R;
import com.manuelpeinado.refreshactionitem.ProgressIndicatorType;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JourneyPlannerFragment extends DataFragment
{
	// Private Fields

	private StationSearchAdapter suggestionAdapter;
	private View rootView;

	private AppCompatAutoCompleteTextView stationAInput;
	private AppCompatAutoCompleteTextView stationBInput;

	/**
	 * Set by suggestion clicks, the InitialStation argument or a swap; each may be null until
	 * chosen.
	 */
	private Station origin;
	private Station destination;

	/**
	 * Shown in place of listContainer when no route is returned; tapping it runs the search again.
	 */
	private RelativeLayout invalidContainer;
	private RelativeLayout listContainer;

	private JourneyAdapter journeyAdapter;
	private ListView listView;
	private ImageButton swapButton;

	private TextView minutesAmount;
	private TextView changesAmount;
	private TextView minutesTitle;
	private TextView changesTitle;

	/**
	 * Saved in onCreateOptionsMenu so loadJourney can hide the progress item later.
	 */
	private Menu menu;
	private ProgressBar progressBar;

	// Constructors

	public JourneyPlannerFragment()
	{
	}

	// Private Methods

	private void searchIfValid(Station stationA, Station stationB)
	{
		// Nothing happens until both stations are chosen. The loading dialog appears before the id
		// check, and loadJourney's UI callback dismisses it.
		if (origin != null && destination != null)
		{
			Dialogs.showLoading(getActivity());

			if (origin.getId() != destination.getId())
			{
				loadJourney(origin, destination);
			}
			else
			{
				// Choosing the same station for both ends stops here with an alert and sends no
				// request.
				AlertDialogs.show(getActivity(), "Invalid Journey", "The origin cannot be the same as the destination.");
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Instantiate Adapters

		Bundle arg = getArguments();
		// An InitialStation argument pre-fills the origin; dismissDropDown closes any suggestion
		// list that setText brings up.
		if (arg != null)
		{
			final Serializable statArg = arg.getSerializable("InitialStation");

			if (statArg != null)
			{
				origin = (Station) statArg;
				stationAInput.setText(origin.getName());
				stationAInput.dismissDropDown();
			}
		}

		// One suggestion adapter serves both fields.
		suggestionAdapter = new StationSearchAdapter(getActivity());
		stationAInput.setAdapter(suggestionAdapter);
		stationAInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The suggestion's row id is used as the station id for the database lookup, and
				// then a search is attempted.
				origin = TransitDatabase.getInstance(getActivity()).getStation((int) id);
				searchIfValid(origin, destination);
			}
		});
		stationBInput.setAdapter(suggestionAdapter);
		stationBInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				destination = TransitDatabase.getInstance(getActivity()).getStation((int) id);
				searchIfValid(origin, destination);
			}
		});

		// Runs the same search again after a lookup that returned no route.
		invalidContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (origin != null && destination != null)
					searchIfValid(origin, destination);
			}
		});

		swapButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				swapStations();
			}
		});

		// Found through the activity, so the fragment's view must already be attached to it, which
		// is the case by onActivityCreated.
		listView = (ListView) getActivity().findViewById(R.id.list);

		// The list starts from an empty Journey and is refilled through setJourney after each
		// successful search.
		journeyAdapter = new JourneyAdapter(getActivity(), new Journey());
		listView.setAdapter(journeyAdapter);

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu _menu, MenuInflater inflater)
	{
		// Inflates the progress item, turns it into an indeterminate spinner through
		// RefreshActionItem and hides it. A failure is printed so the rest of the menu is still
		// built.
		inflater.inflate(R.menu.spinner, _menu);

		menu = _menu;

		try
		{
			MenuItem aSpinner = menu.findItem(R.id.progress_button);
			RefreshActionItem _refreshActionItem = (RefreshActionItem) MenuItemCompat.getActionView(aSpinner);

			// Use the RefreshActionItem instead of the MenuItem
			_refreshActionItem.setMenuItem(aSpinner);
			_refreshActionItem.showProgress(true);

			_refreshActionItem.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);
			aSpinner.setVisible(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onCreateOptionsMenu(_menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate XML

		rootView = inflater.inflate(R.layout.fragment_journey_planner, container, false);

		stationAInput = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.stationA);
		stationBInput = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.stationB);
		invalidContainer = (RelativeLayout) rootView.findViewById(R.id.invalidContainer);
		listContainer = (RelativeLayout) rootView.findViewById(R.id.listContainer);
		swapButton = (ImageButton) rootView.findViewById(R.id.swapButton);
		minutesAmount = (TextView) rootView.findViewById(R.id.minutesAmount);
		changesAmount = (TextView) rootView.findViewById(R.id.changesAmount);
		minutesTitle = (TextView) rootView.findViewById(R.id.minutesTitle);
		changesTitle = (TextView) rootView.findViewById(R.id.changesTitle);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{

		// Drops the widget references when the view is torn down. Callbacks that reach them
		// afterwards throw NullPointerException, which the try blocks in loadJourney catch and
		// print.
		rootView = null;
		stationAInput = null;
		stationBInput = null;
		invalidContainer = null;
		listContainer = null;
		swapButton = null;
		minutesAmount = null;
		changesAmount = null;
		minutesTitle = null;
		changesTitle = null;
		progressBar = null;

		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	public void loadJourney(final Station origin, final Station destination)
	{
		try
		{
			// Wrapped in try because progressBar is null once the view has been destroyed.
			progressBar.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("FromStation", origin.getName());
			params.put("ToStation", destination.getName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The route request runs off the main thread, and the results are posted back with
		// runOnUiThread because views may only be touched there.
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					final Journey journey = TubeApi.getRoute(getActivity(), origin, destination);

					// If getActivity() returns null by the time the result arrives, this call
					// throws and the outer catch prints it, so the screen is left unchanged.
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Dialogs.dismissAll(getActivity());

							try
							{
								// A null journey means no route was found, so the invalid
								// container replaces the list.
								if (journey != null)
								{
									menu.findItem(R.id.progress_button).setVisible(false);
									invalidContainer.setVisibility(View.GONE);
									listContainer.setVisibility(View.VISIBLE);
									minutesAmount.setText(String.valueOf(journey.getMinutes()));
									changesAmount.setText(String.valueOf(journey.getChanges()));

									// Only exactly 1 takes the singular; 0 and 2 both read
									// "minutes".
									if (journey.getMinutes() == 1)
										minutesTitle.setText("minute");
									else
										minutesTitle.setText("minutes");

									if (journey.getChanges() == 1)
										changesTitle.setText("change");
									else
										changesTitle.setText("changes");

									journeyAdapter.setJourney(journey);

								}
								else
								{
									invalidContainer.setVisibility(View.VISIBLE);
									listContainer.setVisibility(View.GONE);
									menu.findItem(R.id.progress_button).setVisible(false);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							try
							{
								progressBar.setVisibility(View.INVISIBLE);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}

					});

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		thread.start();

		// Captured now so the delayed runnable does not call getActivity after the fragment may
		// have detached.
		final Activity activity = getActivity();

		try
		{
			if (AdManager.getInstance(activity).canShowInterstitial(activity))
			{
				// The interstitial is shown 500 ms later on the main looper, whether or not the
				// route request has finished.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						try
						{
							if (activity != null)
								AdManager.getInstance(activity).showInterstitial(activity);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				}, 500L);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the two stations and their field texts, then searches again if both are set.
	 */
	public void swapStations()
	{
		Station temp = origin;
		origin = destination;
		destination = temp;

		try
		{
			// A null station makes getName throw, so the catch clears the field instead.
			stationAInput.setText(origin.getName());
			stationAInput.dismissDropDown();
		}
		catch (Exception e)
		{
			stationAInput.setText("");
			stationAInput.dismissDropDown();
		}

		try
		{
			stationBInput.setText(destination.getName());
			stationBInput.dismissDropDown();
		}
		catch (Exception e)
		{
			stationBInput.setText("");
			stationBInput.dismissDropDown();
		}

		searchIfValid(origin, destination);
	}

}
