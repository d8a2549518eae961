/*
 * Form that sets a new password with a reset code. onCreateView inflates and binds the views,
 * styles them and wires the submit button, then hides the code field when the arguments already
 * hold a code. Submit checks the inputs, sends an Account.ResetPassword request and shows the
 * loader. The answer comes back as an event bus event, handled by onResetPasswordEvent, which is
 * registered only between onResume and onPause. A ResponseBody reply shows a dialog whose button
 * leaves the reset screen.
 */
package org.tallario.mobime.views.authentication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import okhttp3.ResponseBody;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.events.ToggleKeyboardEvent;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.widgets.SmartTextView;
import org.droidparts.annotation.bus.ReceiveEvents;

/**
 * Sets a new password using a reset code, either passed in the arguments or typed by the user.
 */
public class ResetPasswordFragment extends Fragment {


    @BindView(R.id.edittext_new_password_repeat)
    protected EditText mNewPasswordRepeatPlaceholder;
    @BindView(R.id.ll_validation_code_container)
    protected LinearLayout mResetCodeContainer;
    @BindView(R.id.smarttext_validation_code_title)
    protected SmartTextView mValidationCodeTitle;
    @BindView(R.id.edittext_validation_code)
    protected EditText mValidationCodePlaceholder;
    @BindView(R.id.button_reset_password_request_submit)
    protected Button mSubmitButton;
    @BindView(R.id.edittext_password)
    protected EditText mNewPasswordPlaceholder;
    @BindView(R.id.smarttext_new_password_title)
    protected SmartTextView mNewPasswordTitle;

    @SuppressWarnings("unused")
    public static final String TAG = ResetPasswordFragment.class.getSimpleName();
    /**
     * Code sent with the request. It is set from the arguments at creation, or from the code field
     * on each submit while that field shows.
     */
    private String mResetCode;
    /**
     * Progress overlay shown while a request runs and hidden when its event arrives.
     */
    private Loader mLoader;

    @Override
    public void onResume() {
        super.onResume();
        // Because the receiver is registered only here, the reset reply is handled only while this
        // fragment is in the foreground.
        org.droidparts.bus.EventBus.registerAnnotatedReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        org.droidparts.bus.EventBus.unregisterAnnotatedReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_reset_password, container, false);
        mLoader = new Loader(getContext(), content, true);
        ButterKnife.bind(this, content);
        // setContentView styles and wires the bound fields, so it must run after ButterKnife.bind.
        setContentView();
        String resetCode;
        Bundle bundle = getArguments();
        // Only a non-empty code from the arguments hides the code field. With no arguments, as
        // when ResetPasswordRequestFragment opens this form, the user must type a code.
        if (bundle != null && (resetCode = bundle.getString(ResetPasswordActivity.RESET_PASSWORD_CODE)) != null && !TextUtils.isEmpty(resetCode)) {
            mResetCodeContainer.setVisibility(View.GONE);
            mResetCode = resetCode;
        }
        return content;
    }

    private void setContentView() {
        mNewPasswordTitle.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        mValidationCodeTitle.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        mNewPasswordPlaceholder.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto/Roboto-Regular.ttf"));
        mNewPasswordRepeatPlaceholder.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto/Roboto-Regular.ttf"));
        mValidationCodePlaceholder.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto/Roboto-Regular.ttf"));

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resetPasswordCode = mValidationCodePlaceholder.getText().toString();
                // While the code field shows, each submit sends the code typed there, so a
                // corrected code replaces a refused one. A code from the arguments is kept.
                if (mResetCodeContainer.getVisibility() == View.VISIBLE) {
                    if (resetPasswordCode.isEmpty()) {
                        ToastEvent.show(R.string.reset_password_enter_reset_code);
                        return;
                    }
                    mResetCode = resetPasswordCode;
                }
                String newPassword = mNewPasswordPlaceholder.getText().toString();
                String confirmPassword = mNewPasswordRepeatPlaceholder.getText().toString();
                // The only check on the passwords is that both fields hold the same text. For
                // example, "abc1" and "abc1" send a request, while "abc1" and "abc2" show a toast
                // and send nothing.
                if (newPassword.equals(confirmPassword)) {
                    Account.ResetPassword resetPassword = new Account.ResetPassword(newPassword, mResetCode);
                    // Tagged with the activity's TAG, like the email request in
                    // ResetPasswordRequestFragment.
                    resetPassword.setTag(ResetPasswordActivity.TAG);
                    resetPassword.setErrorMessage(R.string.reset_password_unable_to_set_password);
                    resetPassword.call();
                    // The loader stays up until onResetPasswordEvent dismisses it.
                    mLoader.show();
                } else {
                    ToastEvent.show(R.string.reset_password_passwords_dont_match);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    @ReceiveEvents(name = Account.ResetPassword.EVENT_NAME)
    public void onResetPasswordEvent(String event, Object eventData) {
        // Clearing the sticky copy keeps the same reply from being delivered again when a receiver
        // registers on a later onResume.
        org.droidparts.bus.EventBus.clearStickyEvents(new String[]{event});
        // The loader is hidden for any payload. Only a ResponseBody payload goes on to the dialog,
        // and any other payload ends here.
        mLoader.dismiss();

        if (eventData instanceof ResponseBody) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            // The dialog cannot be cancelled, so its close button is the only way out of it.
            alertDialogBuilder.setMessage(getString(R.string.reset_password_dialog_message)).setTitle(getString(R.string.reset_password_dialog_title)).setCancelable(false).setPositiveButton(getString(R.string.reset_password_dialog_close),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToggleKeyboardEvent.toggle(false);
                            Activity activity = getActivity();
                            // A screen launched with PREVIOUS_SCREEN just finishes and returns to
                            // its caller. Otherwise pending requests are cancelled through the
                            // activity's RequestListener, and LoginActivity starts in a cleared
                            // task.
                            if (activity.getIntent().hasExtra(OptionalLoginFragment.PREVIOUS_SCREEN)) {
                                activity.finish();
                            } else {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // The cast is guarded because the host activity need not be a
                                // RequestListener. ResetPasswordActivity is one, and it cancels
                                // all requests.
                                if (activity instanceof ServiceRequestEvent.RequestListener) {
                                    ((ServiceRequestEvent.RequestListener) activity).onCancelRequests();
                                }
                                startActivity(intent);
                                activity.finish();
                            }
                        }
                    });
            alertDialogBuilder.create().show();
        }
    }
}
