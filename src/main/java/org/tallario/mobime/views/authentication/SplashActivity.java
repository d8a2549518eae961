/*
 * Splash screen that decides where the app opens. onCreate redirects at once after a logout, hands
 * a reset-password link to ResetPasswordActivity, or starts refreshing the saved token. A timer
 * posted on each resume then waits SPLASH_TIME_OUT ms. setTimeout and login together pass the user
 * to BaseActivity's login only once both the timer and the refresh result are in, whichever comes
 * last. A missing token or a reported error sends the user to LoginActivity or MoveActivity
 * instead.
 */
package org.tallario.mobime.views.authentication;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.tallario.mobime.R;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.config.AppPreferences;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.models.common.Authentication;
import org.tallario.mobime.models.users.Authorization;
import org.tallario.mobime.models.users.User;
import org.tallario.mobime.views.BaseActivity;
import org.tallario.mobime.views.MoveActivity;

public class SplashActivity extends BaseActivity {

    /**
     * Token read from preferences. Null means no refresh was sent, and the timer then redirects
     * instead of waiting.
     */
    private String refreshToken;
    private static final int SPLASH_TIME_OUT = 3000;
    /**
     * User held back by login when it arrives before the timer fires.
     */
    private User user;
    @SuppressWarnings("unused")
    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Set when the timer fired while a refresh was still pending, so a later login goes through
     * directly.
     */
    private boolean timeout = false;
    private final Handler timer = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Authentication.ACTION_LOGOUT.equals(getIntent().getAction())) {
            handleRedirect();
        } else if (!hasResetPasswordCode()) {
            // Only calls the method if there is no reset password code
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.splash_activity_loader), PorterDuff.Mode.SRC_IN);
            requestRefreshToken();
        }
        ((ImageView) findViewById(R.id.splash_background)).setImageResource(AppConfiguration.getInstance().getSplashScreenResource());
        ((ImageView) findViewById(R.id.splash_logo)).setImageResource(AppConfiguration.getInstance().getSplashLogoResource());
        if (AppConfiguration.getInstance().hasSecondaryLogo()) {
            ((ImageView) findViewById(R.id.login_company_logo)).setImageResource(getResources().getIdentifier("login_secondary_logo", "drawable", getPackageName()));
        }
    }

    private boolean hasResetPasswordCode() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // The code is the last path segment of the link. For a link whose path ends in
                // /abc123 the code is abc123, and an empty segment counts as no code.
                String resetPasswordCode = data.getLastPathSegment();
                if (!TextUtils.isEmpty(resetPasswordCode)) {
                    ServiceRequestEvent.cancelAllRequests();
                    Intent resetPasswordIntent = new Intent(this, ResetPasswordActivity.class);
                    resetPasswordIntent.putExtra(ResetPasswordActivity.RESET_PASSWORD_CODE, resetPasswordCode);
                    // The reset screen starts a new task and clears this one, so Back does not
                    // return to the splash.
                    resetPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(resetPasswordIntent);
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new timer is posted on every resume; onPause removes the one still waiting.
        setTimerHandler();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending callback keeps a paused splash from navigating away.
        timer.removeCallbacksAndMessages(null);
    }

    private void requestRefreshToken() {
        refreshToken = AppPreferences.get(this, Authorization.SHARED_PREFERENCE_AUTH);
        if (refreshToken != null) {
            Authorization.RefreshRequest request = new Authorization.RefreshRequest(refreshToken);
            request.setTag(TAG);
            request.call();
        }
    }

    private void handleRedirect() {
        Intent intent;
        if (AppConfiguration.getInstance().isLoginRequired()) {
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, MoveActivity.class);
        }

        startActivity(intent);
        finish();
    }

    private void setTimerHandler() {
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTimeout();
            }
        }, SPLASH_TIME_OUT);
    }

    private void setTimeout() {
        // Example with a stored token: if the refresh answers after 1 s, login keeps the user and
        // this branch logs in at 3 s. If the answer comes at 5 s, the timer sets timeout at 3 s
        // and login passes the user on at 5 s.
        if (user != null) {
            super.login(user);
        } else if (refreshToken == null) {
            handleRedirect();
        } else {
            timeout = true;
        }
    }

    @Override
    protected void login(User user) {
        // BaseActivity's login is deferred here until the timer has fired.
        if (timeout) {
            super.login(user);
        } else {
            this.user = user;
        }
    }

    @Override
    public void handleException(Exception error) {
        // Any error passed here skips the wait and redirects to LoginActivity or MoveActivity.
        handleRedirect();
    }
}
