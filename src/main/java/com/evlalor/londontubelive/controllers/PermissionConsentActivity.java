/*
 * Runs onboarding as a chain of screens built from this one activity. Each instance reads a step
 * name from its intent and fills in that step's texts: "" is the welcome page, then "location",
 * then "finish". On a button tap it asks for location permission, completes onboarding, or moves
 * on. Moving on starts a fresh instance with the next step and finishes the current one, so the
 * step travels through the intent extra and the static fields. Results are recorded as
 * OnboardingState messages, and tapped links in the body text open the privacy policy screen.
 */
package com.evlalor.londontubelive.controllers;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evlalor.londontubelive.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

import app.core.OnboardingState;

public class PermissionConsentActivity extends AppCompatActivity {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView textView;
    private Button actionButton;
    private Button skipButton;
    /**
     * Static, so a value set by one instance stays for the next one; an intent without a non-empty
     * step keeps the earlier value.
     */
    private static String nextStep;
    /**
     * The step this screen shows, copied from nextStep in onCreate and read by handleAction and
     * proceedToNextStep.
     */
    private static String currentStep;
    /**
     * Set on the first tap so further taps are ignored; it is not cleared, since each step ends by
     * replacing this instance.
     */
    private boolean actionInProgress;

    /**
     * Catches a tapped URL in the body text and reports it to onUrlClicked instead of opening it.
     * Being an inner class, its subclasses need an activity instance to be built.
     */
    public abstract class UrlLinkMovement extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            try {
                int action = event.getAction();
                // Only the finger lift is mapped to a link; every other action keeps
                // LinkMovementMethod's behavior and return value.
                if (action == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Turns view coordinates into layout coordinates by removing padding and
                    // adding scroll: a lift at x=120 with 20 px of left padding and no scroll hits
                    // layout x=100.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int characterOffset = layout.getOffsetForHorizontal(line, x);
                    // Spans covering that one character offset; when several overlap, only the
                    // first is reported.
                    URLSpan[] link = buffer.getSpans(characterOffset, characterOffset, URLSpan.class);
                    if (link.length != 0) {
                        onUrlClicked(link[0].getURL());
                    }
                } else {
                    return super.onTouchEvent(widget, buffer, event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        public abstract void onUrlClicked(String url);
    }

    /**
     * Handles the button for the current step: "location" asks for both location permissions at
     * once, "finish" records completion and closes, and any other step, such as the welcome page,
     * moves straight on.
     */
    private void handleAction()
    {
        if (actionInProgress)
        {
            return;
        }

        actionInProgress = true;

        if (currentStep.equals("location"))
        {
            final List<String> permissionsToCheck = new ArrayList<String>();
            permissionsToCheck.add(ACCESS_FINE_LOCATION);
            permissionsToCheck.add(ACCESS_COARSE_LOCATION);

            Dexter.withContext(this)
                    .withPermissions(permissionsToCheck)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // for each permission check if the user granted/denied them
                            if (report.getGrantedPermissionResponses().size() > 0) {
                                boolean address = false;

                                // Only the two location permissions were requested, so any granted
                                // response sets address; granting just coarse still counts as yes.
                                for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
                                    if (response.getPermissionName().equals(ACCESS_FINE_LOCATION) || response.getPermissionName().equals(ACCESS_COARSE_LOCATION)) {
                                        address = true;
                                    }
                                }

                                if (address) {
                                    OnboardingState.addMessage("permission_location_new_yes");
                                }
                                else {
                                    OnboardingState.addMessage("permission_location_new_no");
                                }
                            } else {// NO PERMISSIONS
                                OnboardingState.addMessage("permission_location_new_no");
                            }

                            // The next step starts 100 ms later on the main thread, after the
                            // report callback has returned.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    proceedToNextStep();
                                }
                            }, 100);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // No rationale screen is shown; the request goes straight on to the
                            // system dialog.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
        else if (currentStep.equals("finish"))
        {
            // The completion message is added before the state is marked complete and dismissed;
            // then the activity closes without starting another step.
            OnboardingState.addMessage("onboarding_complete");

            OnboardingState.markOnboardingComplete(this);

            OnboardingState.setDismissed();

            finish();
        }
        else
        {
            proceedToNextStep();
        }
    }

    /**
     * Replaces this screen with a new instance showing step, passed as the nextStep extra. The
     * slide animation is set right after startActivity and finish so it applies to this switch.
     */
    private void startStep(String step)
    {
        Intent nextIntent = new Intent(this, PermissionConsentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("nextStep", step);
        nextIntent.putExtras(bundle);
        startActivity(nextIntent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * The welcome page goes to "location" only when no location permission is granted, and
     * otherwise to "finish"; every other step goes to "finish".
     */
    private void proceedToNextStep()
    {
        // True when either permission is granted: with coarse granted and fine denied, the inner
        // && is false, so the result is true.
        boolean hasLocationPermissions = !(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);

if (currentStep.equals(""))//start/welcome page
{
    if (!hasLocationPermissions) {
        startStep("location");
    }
    else {
        startStep("finish");
    }
}
else if (currentStep.equals("location"))//location page
{

    startStep("finish");

}
else
{
    startStep("finish");
}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (getIntent() != null && getIntent().getExtras() != null)
            {
                String stepParam = getIntent().getExtras().getString("nextStep");

                // A missing or empty extra leaves nextStep unchanged, and a value that is still
                // null becomes the welcome step "" below.
                if (stepParam != null && stepParam.length() > 0)
                {
                    nextStep = stepParam;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (nextStep == null) {
            nextStep = "";
        }

        // currentStep gets its own copy, so later changes to nextStep do not alter it.
        currentStep = new String(nextStep);

        setContentView(R.layout.activity_permissions);

        this.iconView = (ImageView) findViewById(R.id.app_icon);
        this.titleView = (TextView) findViewById(R.id.permission_title);
        this.subtitleView = (TextView) findViewById(R.id.permission_subtitle);
        this.textView = (TextView) findViewById(R.id.permission_text);
        this.actionButton = (Button) findViewById(R.id.permission_button);

        try {
            // White status bar; on API 23 and up its icons are switched to dark below so they stay
            // visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 23) {
            try {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Default label; only the finish step replaces it.
        this.actionButton.setText(R.string.ad_consent_button_text);

        if (currentStep.equals("location")) {
            this.titleView.setText(R.string.onboarding_location);
                // Fills the step_of format with 1 and 2.
                this.subtitleView.setText(String.format(getString(R.string.step_of), 1, 2));
           this.textView.setText(R.string.onboarding_location_text_london);

        }
        else if (currentStep.equals("finish"))
        {
            this.titleView.setText(R.string.onboarding_complete);
            this.subtitleView.setText(R.string.app_name);
            this.textView.setText(R.string.onboarding_complete_text);
            this.actionButton.setText(R.string.finish_button);
        }
        else {
            this.titleView.setText(R.string.onboarding_welcome);
            this.subtitleView.setText(R.string.app_name);
            this.textView.setText(R.string.onboarding_welcome_text);
        }

        try {
            // Swaps the {PRIVACYURL} placeholder for the policy address. The cast throws for
            // styled text, and the text is then left unchanged.
            String text = ((String) this.textView.getText()).replace("{PRIVACYURL}", "https://www.appmaker.example/privacy?t=an-fr-15");
            this.textView.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The text is parsed as HTML so its links become URLSpans that PrivacyLinkMovement can
        // catch; compact mode is used where the platform has it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.textView.setText(Html.fromHtml(this.textView.getText() + "", Html.FROM_HTML_MODE_COMPACT));
        } else {
            this.textView.setText(Html.fromHtml(this.textView.getText() + ""));
        }

        this.textView.setMovementMethod(new PrivacyLinkMovement(this, this));

        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction();
            }
        });

        // The skip path records a skip message and moves on after 100 ms, guarded by the same flag
        // as the main button.
        if (skipButton != null) {
            this.skipButton.setPaintFlags(this.skipButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            this.skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionInProgress) {
                        return;
                    }

                    actionInProgress = true;

                    OnboardingState.addMessage("permission_background_location_new_skip");

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            proceedToNextStep();
                        }
                    }, 100);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Back does nothing, so the user leaves each step only through its buttons.
     */
    @Override
    public void onBackPressed()
    {

    }
}
