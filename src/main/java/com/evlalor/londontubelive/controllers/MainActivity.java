/*
 * Main screen that hosts a navigation drawer and swaps four content screens (map, favourites,
 * journey planner, line status) in a shared frame, with a fifth entry that opens settings. The
 * search action turns each typed query into up to three station suggestions, ordered by distance
 * when a location fix exists, and a tapped suggestion opens that station's screen. Start-up copies
 * the transit database when needed, picks the start screen from preferences, and sets up ads,
 * rating and location. Screens are rebuilt once after onboarding is dismissed. Purchase callbacks
 * remove the ad banner, and each screen switch records its tag on the fragment back stack so Back
 * can restore the previous screen's colours.
 */
package com.evlalor.londontubelive.controllers;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evlalor.londontubelive.R;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.DataFragment;
import app.ui.FavoritesFragment;
import app.ui.JourneyPlannerFragment;
import app.ui.LineStatusFragment;
import app.ui.MapFragment;
import app.ui.NavigationAdapter;
import app.ui.StationCursorAdapter;

import app.core.AdManager;
import app.core.AppPrefs;
import app.core.AppRater;
import app.core.ColorUtils;
import app.core.Dialogs;
import app.core.JobHelper;
import app.core.LocationHelper;
import app.core.OnboardingState;
import app.core.PrefsBackup;
import app.core.SearchHelper;
import app.core.TransitDatabase;

import app.model.ScreenTheme;
import app.model.Station;

/**
 * Registers itself as the purchase callback on every resume so that buying or restoring the
 * ad-free product removes the banner.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements InAppPurchaseManager.PurchaseCallback {

	/**
	 * When true, the drawer is not closed after a choice and no drawer toggle is built. It is not
	 * assigned in this class, so its default false applies here.
	 */
	private boolean tabletLayout;

	private ListView drawerList;

	private NavigationAdapter drawerAdapter;
	private DrawerLayout drawerLayout;
	private Toolbar toolbar;
	private ActionBarDrawerToggle drawerToggle;

	private SearchView searchView;
	private Menu menu;
	/**
	 * Ensures the start screen is rebuilt only once per activity instance after onboarding is
	 * dismissed.
	 */
	private boolean screenInitialized;
	/**
	 * Static, so it survives activity recreation within the process; the consent screen is
	 * launched at most once per process.
	 */
	private static boolean permissionPromptShown;
	private RelativeLayout drawerContainer;
	private RelativeLayout adsLayout;
	/**
	 * Static for the same reason: the post-onboarding location request in onResume runs once per
	 * process.
	 */
	private static boolean locationStarted;
	/**
	 * Per instance: only the first qualifying resume takes the delayed banner path.
	 */
	private boolean delayedAdPending;

	/**
	 * Used to skip rebuilding the screen already shown, to forward onResume, and to decide
	 * keyboard behaviour in the search view.
	 */
	private Fragment currentFragment;

	/**
	 * The "HasShownExplanation" flag is written only after the dialog is shown. If onboarding is
	 * not done yet, nothing is stored, and the later call from onResume can still show it.
	 */
	public static void showWelcomeDialog(Context context) {
		final SharedPreferences appExplanation = context.getSharedPreferences("AppExplanation", Context.MODE_PRIVATE);
		if(!appExplanation.getBoolean("HasShownExplanation", false)) {
			if (!OnboardingState.isOnboardingDone(context)) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder
				.setTitle("Welcome!")
				.setMessage("Welcome to the app! " +
						"Use the search button to find live departures and first/last tube times of the day. " +
						"Use the icon in the top left for line statuses and journey planning.")
				.setCancelable(true)
				.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
				});
			builder.create().show();

			SharedPreferences.Editor editor = appExplanation.edit();
			editor.putBoolean("HasShownExplanation", true);
			editor.apply();
		}
	}

	private void updateSuggestions(SearchView searchView, String newText) {
		// CursorAdapter requires an "_id" column. The "text" column holds the Station object
		// itself.
		String[] columns = { "_id", "text" };
		Object[] temp = new Object[] { 0, "" };


		// Up to 15 matches are fetched first, so the distance sort below can choose among more
		// candidates than the three that are kept.
		ArrayList<Station> matchingStations = SearchHelper.searchStations(this, newText, 15);

		try {
			// Distances are set only while hasFix() is true, so stations keep whatever distance
			// they had when there is no fix.
			Location myLoc = LocationHelper.getInstance().getLastLocation();

			for (Station s : matchingStations) {
				if(LocationHelper.getInstance().hasFix()) {
					Location stationLoc = new Location(s.getName());
					stationLoc.setLatitude(s.getLatitude());
					stationLoc.setLongitude(s.getLongitude());
					s.setDistance(myLoc.distanceTo(stationLoc));
				}
			}
			// Uses Station's natural ordering, which receives the distances just set.
			Collections.sort(matchingStations);

			// For example, 15 matches are cut to the first 3 after sorting. If anything above
			// throws, the list is used untrimmed, so up to 15 suggestions can appear.
			if (matchingStations.size() > 3) {
				matchingStations = new ArrayList<>(matchingStations.subList(0, 3));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MatrixCursor cursor = new MatrixCursor(columns);
		for (int i = 0; i < matchingStations.size(); i++) {
			temp[0] = i;
			temp[1] = matchingStations.get(i);
			cursor.addRow(temp);
		}
		// The adapter also gets the list so that getStation(position) can map a tapped suggestion
		// row back to its Station.
		StationCursorAdapter suggestionAdapter = new StationCursorAdapter(this, cursor, matchingStations);
		searchView.setSuggestionsAdapter(suggestionAdapter);
	}

	// Shows the screen for the selected drawer position in the content frame
	private void showScreen(int position) {
		// Positions follow the drawer order built in populateDrawer: 0 map, 1 favourites, 2
		// journey planner, 3 line status, 4 settings.
		Fragment fragment = null;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		ScreenTheme data = null;
		String tag = "";

		switch (position) {
			case 0:
				// Selecting the screen already shown only closes the drawer. No new fragment or
				// back-stack entry is made.
				if(currentFragment != null && currentFragment instanceof MapFragment) {
					if (!tabletLayout) {
						drawerLayout.closeDrawer(drawerContainer);
					}
					return;
				}
				// Map screen
				data = new ScreenTheme("London Tube Live", "#000000", "#ffffff", "#bbbbbb");
				// Only the map screen gives the toolbar a 2 dp shadow; the coloured screens set it
				// to 0.
				toolbar.setElevation(ColorUtils.dpToPx(this,2));
				applyTheme(data);
				DataFragment mapFragment = new MapFragment();
				// The theme is stored on the fragment so onBackPressed can reapply it when
				// returning to this screen.
				mapFragment.setData(data);
				fragment = mapFragment;
				tag = "map";

				break;
			case 1:
				if(currentFragment != null && currentFragment instanceof FavoritesFragment) {
					if (!tabletLayout) {
						drawerLayout.closeDrawer(drawerContainer);
					}
					return;
				}
				// Favourites screen
				data = new ScreenTheme("Favourites", "#ffffff", "#2196f3", "#1976d2");
				toolbar.setElevation(0);
				applyTheme(data);
				DataFragment fm = new FavoritesFragment();
				fm.setData(data);
				fragment = fm;
				tag = "favorite";

				break;
			case 2:
				if(currentFragment != null && currentFragment instanceof JourneyPlannerFragment) {
					if (!tabletLayout) {
						drawerLayout.closeDrawer(drawerContainer);
					}
					return;
				}
				// Journey Planner screen
				data = new ScreenTheme("Journey Planner", "#ffffff", "#4caf50", "#388e3c");
				toolbar.setElevation(0);
				applyTheme(data);
				DataFragment jmf = new JourneyPlannerFragment();
				jmf.setData(data);
				fragment = jmf;
				tag = "journey";

				break;
			case 3:
				if(currentFragment != null && currentFragment instanceof LineStatusFragment) {
					if (!tabletLayout) {
						drawerLayout.closeDrawer(drawerContainer);
					}
					return;
				}
				// Line Status screen
				data = new ScreenTheme("Line Status", "#ffffff", "#f44336", "#d32f2f");
				toolbar.setElevation(0);
				applyTheme(data);
				DataFragment lsm = new LineStatusFragment();
				lsm.setData(data);
				fragment = lsm;
				tag = "line";

				break;
			// Settings is a separate activity, so no fragment replaces the content frame.
			case 4:
				// Start the settings Activity
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
		}

		if (fragment != null) {
			currentFragment = fragment;
			// The tag lets onBackPressed find this fragment again via findFragmentByTag.
			transaction.replace(R.id.content_frame, fragment, tag);
		}

		// The back-stack entry name equals the fragment tag; onBackPressed relies on this to look
		// up the previous screen's theme.
		transaction.addToBackStack(tag);
		// Commits even after state has been saved (for example when called from onResume after
		// onboarding) instead of throwing IllegalStateException; such a commit can be lost if the
		// state is restored.
		transaction.commitAllowingStateLoss();

		// Highlights the chosen drawer row, including settings.
		drawerList.setItemChecked(position, true);

		// Close the drawer
		if(!tabletLayout) {
			drawerLayout.closeDrawer(drawerContainer);
		}
	}

	/**
	 * A null theme is ignored. All four colour strings must parse with Color.parseColor or it
	 * throws.
	 */
	private void applyTheme(ScreenTheme data) {
		if(data != null) {
			getSupportActionBar().setTitle(data.getTitle());
			toolbar.setTitleTextColor(Color.parseColor(data.getTitleColor()));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(data.getBackgroundColor())));
			getWindow().setStatusBarColor(Color.parseColor(data.getStatusBarColor()));
		}
	}

	public void toggleDrawer() {
		// drawerContainer, not the whole DrawerLayout, is the drawer panel that opens and closes.
		if (drawerLayout.isDrawerOpen(drawerContainer))
			drawerLayout.closeDrawer(drawerContainer);
		else
			drawerLayout.openDrawer(drawerContainer);
	}

	public void setupDrawer() {
		// Views are looked up lazily so the method can be called again from populateDrawer without
		// repeating the lookups.
		if(drawerList == null) {
			drawerList = findViewById(R.id.left_drawer);
		}
		if(drawerLayout == null) {
			drawerLayout = findViewById(R.id.drawer_layout);
		}

		try {
			drawerList.setOnItemClickListener(new DrawerItemClickListener());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(!tabletLayout) {
			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
					R.string.drawer_open,    /* "open drawer" description */
					R.string.drawer_close    /* "close drawer" description */
			) {

				public void onDrawerOpened(View view) {
					try {
						// Rebuilds the drawer contents if the adapter was never made or the list
						// is empty when the drawer opens.
						if (drawerAdapter == null || drawerList.getCount() == 0) {
							populateDrawer();
						}
						Display defaultDisplay = getWindowManager().getDefaultDisplay();
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						defaultDisplay.getSize(new Point());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onDrawerClosed(View view) {
					Display defaultDisplay = getWindowManager().getDefaultDisplay();
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					defaultDisplay.getSize(new Point());
				}

			};

			// Set the drawer toggle as the DrawerListener
			drawerLayout.setDrawerListener(drawerToggle);

			//set custom shadow that overlays main content when drawer opens
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

			// Needs the toolbar already set as the support action bar, which onCreate does before
			// calling setupDrawer.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	public void populateDrawer() {
		// The title and icon arrays are parallel, and their order must match the position cases in
		// showScreen.
		String[] drawerTitles = { "Map & Departures", "Favourites", "Journey Planner", "Line Status", "Settings" };
		int drawerIcons[] = { R.drawable.nav_map, R.drawable.baseline_favorite_black_24, R.drawable.nav_journeyplanner, R.drawable.nav_linestatus, R.drawable.nav_settings };
		drawerAdapter = new NavigationAdapter(this, drawerTitles, drawerIcons);

		try {
			// Ensures the list view exists before the adapter is set.
			if (drawerList == null || drawerToggle == null || drawerLayout == null) {
				setupDrawer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			drawerList.setAdapter(drawerAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Routes every drawer tap to showScreen with the tapped row index.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View viewClicked, int position,
				long id) {
			showScreen(position);
		}

	}

	@Override
	public void onItemOwned() {
		final androidx.appcompat.app.AppCompatActivity controller = this;
		// runOnUiThread lets the callback remove the banner from any thread, because view work
		// must run on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.getInstance(controller).destroyBanner();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onPurchaseSuccess() {
		final androidx.appcompat.app.AppCompatActivity controller = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.getInstance(controller).destroyBanner();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onPurchaseFailed() {
		// No-op
	}

	@Override
	public void onPurchaseRestored() {
		final androidx.appcompat.app.AppCompatActivity controller = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.getInstance(controller).destroyBanner();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and does nothing else.
		if (drawerLayout.isDrawerOpen(drawerContainer)) {
			drawerLayout.closeDrawer(drawerContainer);
		} else {
			// With only one screen on the stack, the activity finishes; super.onBackPressed below
			// still runs.
			if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
				finish();
			}
			try {
				// Applies the colours of the screen being returned to. With entries ["map",
				// "favorite"], count 2 gives index 0, "map", whose theme is applied before the
				// pop. With count 1 the index is -1, and the exception is swallowed.
				String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount()-2).getName();
				ScreenTheme data = ((DataFragment) getSupportFragmentManager().findFragmentByTag(tag)).getData();
				applyTheme(data);
			} catch (Exception e) {}
			super.onBackPressed();
			// Refreshed after the pop so the same-screen checks in showScreen see the fragment now
			// showing.
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass the configuration change on to the drawer toggle
		if(!tabletLayout && drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		try {
			if (getResources().getBoolean(R.bool.portrait_only)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.activity_main);

		// Obtains the purchase manager for the "ltl_remove_ads" product early; onResume asks for
		// it again with the same id.
		InAppPurchaseManager.getInstance(this, "ltl_remove_ads");

		try {
			// The bundled database is copied when it is not ready or the saved app version
			// changed, and the version is saved after the copy. If either check or copy throws,
			// one more unconditional copy is tried.
			if(!TransitDatabase.isDatabaseReady(this) || AppPrefs.hasVersionChanged(this)) {
				TransitDatabase.copyFromAssets(this);
				AppPrefs.saveVersionNumber(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				TransitDatabase.copyFromAssets(this);
				AppPrefs.saveVersionNumber(this);
			} catch (Exception e0) {
				e0.printStackTrace();
			}
		}

		adsLayout = findViewById(R.id.ads);

		// set up custom toolbar as an actionbar
		toolbar = findViewById(R.id.toolbar);

		// R.id.drawerLayout is the drawer panel, distinct from the R.id.drawer_layout container
		// that setupDrawer looks up.
		drawerContainer = findViewById(R.id.drawerLayout);
		setSupportActionBar(toolbar);
		
		// Set up the drawer.
		try {
			setupDrawer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		populateDrawer();

		// Any preference other than favourites, journey or status opens the map.
		AppPrefs.OpenAppScreen screenOnOpen = AppPrefs.getOpenAppScreen(this);
		if(screenOnOpen == AppPrefs.OpenAppScreen.OPEN_APP_FAVORITES)
		{
			showScreen(1);
		}
		else if(screenOnOpen == AppPrefs.OpenAppScreen.OPEN_APP_JOURNEY)
		{
			showScreen(2);
		}
		else if(screenOnOpen == AppPrefs.OpenAppScreen.OPEN_APP_STATUS)
		{
			showScreen(3);
		}
		else
		{
			showScreen(0);
		}

		AdManager.getInstance(this).configureAds(this);

		showWelcomeDialog(this);

		try {
			AppRater.recordLaunchAndMaybePrompt(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			AdManager.getInstance(this).initAds(this);
			AdManager.getInstance(this).showBanner(adsLayout, this, R.id.adViewAppodealMain);
			AdManager.getInstance(this).updateConsent(this, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		LocationHelper.getInstance().requestLocation(this);

		// The consent screen is launched only while onboarding is unfinished, and only once per
		// process.
		if (!OnboardingState.isOnboardingDone(this) && !permissionPromptShown) {
			permissionPromptShown = true;
			startActivity(new Intent(this, PermissionConsentActivity.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		this.menu = menu;

		SearchManager searchManager =
				(SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// Both onCreateOptionsMenu and onResume run after onCreate, so currentFragment is already
		// set by showScreen when the check below reads it.
		MenuItem menuItem = menu.findItem(R.id.action_search);

		SearchView searchView = (SearchView) menuItem.getActionView();

		if(searchView != null) {
			this.searchView = searchView;

			searchView.setSearchableInfo(
					searchManager.getSearchableInfo(getComponentName()));

			final SearchView view = searchView;
			searchView.setOnQueryTextListener(
					new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							// Returning false leaves submission to SearchView's default handling
							// with the searchable info set above.
							return false;
						}

						public boolean onQueryTextChange(String newText) {
							// Every change to the query text rebuilds the suggestion cursor and
							// adapter.
							MainActivity.this.updateSuggestions(view, newText);
							return true;
						}
					});

			final androidx.appcompat.app.AppCompatActivity activity = this;
			searchView.setOnSuggestionListener(
					new SearchView.OnSuggestionListener() {
						@Override
						public boolean onSuggestionClick(int position) {
							try {
								// Open dialogs are closed before leaving for the station screen; a
								// failure is only printed.
								Dialogs.dismissAll(activity);
							} catch (Exception exception) {
								exception.printStackTrace();
							}
							// The adapter set by updateSuggestions maps the tapped row back to its
							// Station.
							StationCursorAdapter sca = (StationCursorAdapter) view.getSuggestionsAdapter();
							Station selected = sca.getStation(position);

							Intent intent = new Intent(getApplicationContext(), StationViewController.class);
							intent.putExtra("Station", selected);
							startActivity(intent);
							return true;
						}

						@Override
						public boolean onSuggestionSelect(int position) {
							return false;
						}
					});

			searchView.setQueryHint(getString(R.string.search_for_live_departures));
			searchView.setFocusable(true);
			searchView.setIconifiedByDefault(false);
			if (currentFragment.getClass() == MapFragment.class) {
				searchView.setIconified(true);
				// Only on the map screen, and only when the keyboard-on-startup preference is set,
				// is the search field expanded, focused and given the soft keyboard.
				if (AppPrefs.keyboardOnStartup(this)) {
					searchView.setIconified(false);
					searchView.requestFocus();
					searchView.requestFocusFromTouch();
					InputMethodManager inputManager = (InputMethodManager)
							this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(searchView.findFocus(), 0);
				}
			} else {
				searchView.setIconified(true);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){
			case android.R.id.home:
				// Clears any open dialogs before opening or closing the drawer; the item is still
				// passed to super afterwards.
				Dialogs.dismissAll(this);
				toggleDrawer();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			// drawerToggle exists only when tabletLayout is false, so otherwise the resulting
			// exception is printed.
			drawerToggle.syncState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Once onboarding is dismissed, the start screen is rebuilt a single time.
			// currentFragment is cleared first so showScreen does not return early for a screen of
			// the same type.
			if (OnboardingState.wasDismissed() && !screenInitialized) {
				screenInitialized = true;
				currentFragment = null;
				AppPrefs.OpenAppScreen screenOnOpen = AppPrefs.getOpenAppScreen(this);
				if (screenOnOpen == AppPrefs.OpenAppScreen.OPEN_APP_FAVORITES) {
					showScreen(1);
				} else if (screenOnOpen == AppPrefs.OpenAppScreen.OPEN_APP_JOURNEY) {
					showScreen(2);
				} else if (screenOnOpen == AppPrefs.OpenAppScreen.OPEN_APP_STATUS) {
					showScreen(3);
				} else {
					showScreen(0);
				}
				showWelcomeDialog(this);
				// What onboarding queued (the choices made there) is reported once
				for (String message : OnboardingState.drainMessages()) {
					System.err.println("Onboarding - " + message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Forwards the resume to the current screen directly; a null currentFragment is caught
			// and printed.
			currentFragment.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}

		InAppPurchaseManager iapManager = InAppPurchaseManager.getInstance(this, "ltl_remove_ads");
		// Re-registers this activity as the purchase callback on every resume.
		iapManager.setCallback(this);

		try {
			AdManager.getInstance(this).onActivityResumed(MainActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JobHelper.scheduleJobs(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Backup preferences
		PrefsBackup.backupAllPreferences(this);

		// Location was already requested in onCreate; after onboarding is dismissed it is
		// requested once more per process.
		if (OnboardingState.wasDismissed() && !locationStarted) {
			locationStarted = true;
			LocationHelper.getInstance().requestLocation(this);
		}

		try {
			// On the first resume after onboarding is dismissed, the banner is posted 100 ms later
			// and the method returns, skipping the immediate show below. Later resumes take the
			// immediate path.
			if (OnboardingState.wasDismissed() && !delayedAdPending) {
				delayedAdPending = true;
				try {
					final androidx.appcompat.app.AppCompatActivity activity = this;
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (adsLayout != null) {
									AdManager.getInstance(activity).showBanner(adsLayout, activity, R.id.adViewAppodealMain);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return; // delayed show only once
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(adsLayout != null)
				AdManager.getInstance(this).showBanner(adsLayout, this, R.id.adViewAppodealMain);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Closes any open dialogs whenever the activity leaves the screen.
			Dialogs.dismissAll(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
