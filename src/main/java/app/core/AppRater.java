package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class AppRater 
{
	// Counts the launches and asks for a review once,
	// from the fifth launch on and at least four days after the first launch.
	public static void recordLaunchAndMaybePrompt(Activity mContext)
	{
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);

		boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);
		SharedPreferences.Editor editor = prefs.edit();
	
		// Increment launch counter
		long launchCount = prefs.getLong("launch_count", 0) + 1;

		editor.putLong("launch_count", launchCount);
		
		// Get date of first launch
		Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
		// The first launch time is written once and kept after that.
		if (dateFirstLaunch == 0) 
		{
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", dateFirstLaunch);
		}
		
		// Wait at least 4 days after the first launch
		long beforeBigRatingPrompt = 1000 * 60 * 60 * 24 * 4;  // 4 days
		if (launchCount >= 5)
		{
			// Prompt only once
            if (!dontShowAgain && (System.currentTimeMillis() >= dateFirstLaunch + beforeBigRatingPrompt)) 
            {
				// Marked as shown right after the request, whether or not the review sheet
				// appears.
				requestReview(mContext, editor);
				editor.putBoolean("dontshowagain", true);
            }
		}
		// Committed synchronously so the launch count survives an immediate process exit.
		editor.commit();
	}

	public static long getFirstLaunchSeconds(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		// Stored in milliseconds; divided to compare with second-based timestamps.
		return prefs.getLong("date_firstlaunch", 0) / 1000;
	}

	private static void onReviewFlowComplete(final ReviewManager reviewManager, final Activity activity, final Task request)
	{
		try {
			// A failed request is skipped without a retry; the don't-show flag has already been
			// set. By now the launch is committed, so shouldSkipRating reads this launch's count.
			if (request.isSuccessful() && !shouldSkipRating(activity)) {
				ReviewInfo reviewInfo = (ReviewInfo) request.getResult();
				reviewManager.launchReviewFlow(activity, reviewInfo);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	// Too short first launch period?
	// Entered Offline Mode?
	public static boolean shouldSkipRating(final Activity context)
	{
		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		long launchCount = prefs.getLong("launch_count", 0);

		Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
		long beforeBigRatingPrompt = 1000*60*60*24*4;  // 4 days
		// Same thresholds as recordLaunchAndMaybePrompt: at least five launches and four days, and
		// offline mode also blocks the prompt.
		if(launchCount < 5 || System.currentTimeMillis() < dateFirstLaunch + beforeBigRatingPrompt || TubeCache.isOfflineMode())
			return true;

		return false;
	}

	/**
	 * The editor is not used here; the caller commits it.
	 */
	public static void requestReview(final Activity context, final SharedPreferences.Editor editor) {

		try {

			final ReviewManager reviewManager = ReviewManagerFactory.create(context);
			reviewManager.requestReviewFlow().addOnCompleteListener(task -> onReviewFlowComplete(reviewManager, context, task));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
