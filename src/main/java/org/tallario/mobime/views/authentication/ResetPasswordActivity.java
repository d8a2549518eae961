/*
 * Screen that hosts one of two password-reset fragments under a title and a close button. onCreate
 * picks the fragment from the launching intent and hands it to setLayoutElements, which builds the
 * layout, binds the views and places the fragment in the container. The close button and
 * onCancelRequests decide how the screen is left.
 */
package org.tallario.mobime.views.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToggleKeyboardEvent;
import org.tallario.mobime.views.BaseActivity;
import org.tallario.mobime.views.widgets.SmartTextView;

/**
 * Send reset password request, or reset the password if a reset code was passed in the intent
 */

public class ResetPasswordActivity extends BaseActivity implements ServiceRequestEvent.RequestListener {


    @SuppressWarnings("unused")
    public static final String TAG = ResetPasswordActivity.class.getSimpleName();
    public static final String RESET_PASSWORD_FRAGMENT = "RESET_PASSWORD_FRAGMENT";
    public static final String RESET_PASSWORD_CODE = "RESET_PASSWORD_CODE";

    @BindView(R.id.reset_password_title)
    protected SmartTextView title;
    @BindView(R.id.close_button_imageView)
    protected ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An intent carrying RESET_PASSWORD_CODE, such as the one SplashActivity builds from a
        // link, opens the form that sets the new password. Otherwise the user first asks for a
        // reset by email.
        if (intent != null && intent.hasExtra(RESET_PASSWORD_CODE)) {
            ResetPasswordFragment resetPasswordFrag = new ResetPasswordFragment();
            // All extras become the fragment's arguments, so the fragment reads the code under the
            // same RESET_PASSWORD_CODE key.
            resetPasswordFrag.setArguments(intent.getExtras());
            setLayoutElements(resetPasswordFrag);
        } else {
            setLayoutElements(new ResetPasswordRequestFragment());
        }

    }

    private void setLayoutElements(Fragment fragment) {
        View content = mInflater.inflate(R.layout.activity_reset_password, null);
        setContentView(content);
        // Binding must follow setContentView, since the views it looks up live in the layout just
        // set.
        ButterKnife.bind(this);
        title.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        Utils.setCloseKeyboard(this, content);
        addFragmentToContainer(R.id.reset_password_frag_container, fragment, RESET_PASSWORD_FRAGMENT);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When launched with PREVIOUS_SCREEN, the screen just closes and returns to its
                // caller. Otherwise it opens LoginActivity in a cleared task, so no earlier screen
                // is left behind.
                if (getIntent().hasExtra(OptionalLoginFragment.PREVIOUS_SCREEN)) {
                    finish();
                } else {
                    ToggleKeyboardEvent.toggle(false);
                    Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    @Override
    public void onCancelRequests() {
        ServiceRequestEvent.cancelAllRequests();
    }
}
