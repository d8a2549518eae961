/*
 * First step of a password reset: the user enters an email address and asks for a reset. Submit
 * checks the address, sends an Account.ResetPassword request with no code and shows the loader.
 * The reply arrives on the event bus at onResetPasswordEvent while the fragment is resumed. The
 * already-have-code text swaps this fragment for ResetPasswordFragment in the same container, so a
 * code can be typed. A ResponseBody reply shows a dialog that leaves the reset flow.
 */
package org.tallario.mobime.views.authentication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import okhttp3.ResponseBody;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.events.ToggleKeyboardEvent;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.views.MoveActivity;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.widgets.SmartTextView;
import org.droidparts.annotation.bus.ReceiveEvents;

/**
 * Reset password request fragment that sends the request of resetting the password
 * given the user's email.
 */
public class ResetPasswordRequestFragment extends Fragment {


    @BindView(R.id.edittext_email)
    protected EditText mEmailPlaceholder;
    @BindView(R.id.button_reset_password_request_submit)
    protected Button mSubmitButton;
    @BindView(R.id.smarttext_email_title)
    SmartTextView mEmailTitle;
    @BindView(R.id.smarttext_already_have_code)
    SmartTextView mAlreadyHaveCode;
    /**
     * Progress overlay on the content view. It is shown on submit and hidden when the reply event
     * arrives.
     */
    private Loader mLoader;

    @SuppressWarnings("unused")
    public static final String TAG = ResetPasswordRequestFragment.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while resumed, so the reply is handled only when this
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
        View content = inflater.inflate(R.layout.fragment_reset_password_request, container, false);
        ButterKnife.bind(this, content);
        mLoader = new Loader(getContext(), content, true);
        // setContentView must follow ButterKnife.bind, because it styles and wires the bound
        // views.
        setContentView();
        return content;
    }

    private void setContentView() {

        mEmailTitle.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        mEmailPlaceholder.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto/Roboto-Regular.ttf"));
        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An address that Utils.isValidEmail rejects only shows a toast. No request is
                // sent and the loader stays hidden.
                if (Utils.isValidEmail(mEmailPlaceholder.getText())) {
                    mLoader.show();
                    // Same request type as the new-password form, here with the email in the first
                    // argument and a null code.
                    Account.ResetPassword request = new Account.ResetPassword(mEmailPlaceholder.getText().toString(), null);
                    request.setTag(ResetPasswordActivity.TAG);
                    request.setErrorMessage(R.string.reset_password_request_error_sending_email);
                    request.call();
                } else {
                    ToastEvent.show(R.string.reset_password_request_invalid_email);
                }
            }
        });
        mAlreadyHaveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // The new form gets no arguments, so it keeps its code field visible for the user
                // to type the code. The RESET_PASSWORD_FRAGMENT tag matches the one the activity
                // used for the first fragment.
                fragmentTransaction.replace(R.id.reset_password_frag_container, new ResetPasswordFragment(), ResetPasswordActivity.RESET_PASSWORD_FRAGMENT);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
        });
        mAlreadyHaveCode.setTypeface("fonts/Roboto/Roboto-Light.ttf");
    }

    @SuppressWarnings("unused")
    @ReceiveEvents(name = Account.ResetPassword.EVENT_NAME)
    public void onResetPasswordEvent(String event, Object eventData) {
        // Clearing the sticky event keeps this reply from being handled again after the next
        // onResume re-registers the receiver.
        org.droidparts.bus.EventBus.clearStickyEvents(new String[]{event});
        mLoader.dismiss();

        // Only a ResponseBody payload opens the dialog. Any other payload just hides the loader.
        if (eventData instanceof ResponseBody) {
            AlertDialog.Builder alertDialogBuilder = new
                    AlertDialog.Builder(getContext());
            alertDialogBuilder.setMessage(R.string.reset_password_request_dialog_message).setTitle(R.string.reset_password_request_dialog_title).setCancelable(false).setNeutralButton(R.string.reset_password_dialog_close, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToggleKeyboardEvent.toggle(false);
                            Activity activity = getActivity();
                            Intent intent;
                            // Where login is not required the user goes to MoveActivity, otherwise
                            // to LoginActivity, the same choice as SplashActivity's
                            // handleRedirect. Both start in a cleared task.
                            if (!AppConfiguration.getInstance().isLoginRequired()) {
                                intent = new Intent(activity, MoveActivity.class);
                            } else {
                                intent = new Intent(activity, LoginActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Pending requests are cancelled through the activity when it is a
                            // RequestListener, as ResetPasswordActivity is, before the new task
                            // replaces it.
                            if (activity instanceof ServiceRequestEvent.RequestListener) {
                                ((ServiceRequestEvent.RequestListener) activity).onCancelRequests();
                            }
                            startActivity(intent);
                            activity.finish();

                        }
                    });
            alertDialogBuilder.create().show();
        }
    }
}
