/*
 * Shows a login form inside a fragment: the form and its backdrop are animated in, and the
 * fragment sends the same kind of authorization request as the full login screen. The fragment
 * must be created through newInstance, because listener setup reads the label flag from its
 * arguments. While it is attached to an AppBarActivity the swipe drawer is disabled, and it is
 * registered with the droidparts event bus only between onResume and onPause. The fragment is
 * itself the click, touch and editor listener for its controls, and onClick routes clicks by view
 * id.
 */
package org.tallario.mobime.views.authentication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.config.AppPreferences;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.models.users.Authorization;
import org.tallario.mobime.models.users.User;
import org.tallario.mobime.views.AppBarActivity;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.widgets.GestureDetectorListener;
import org.tallario.mobime.views.widgets.SmartEditText;
import org.tallario.mobime.views.widgets.SmartTextView;

public class OptionalLoginFragment extends Fragment implements
    View.OnClickListener,
    View.OnFocusChangeListener,
    View.OnTouchListener,
    TextView.OnEditorActionListener,
    ServiceRequestEvent.RequestListener,
    GestureDetectorListener.OnSingleTapUpGestureListener {

  public static final String TAG = OptionalLoginFragment.class.getSimpleName();

  /**
   * Extra key on the reset-password intent; its value is this fragment's TAG.
   */
  public static final String PREVIOUS_SCREEN = "PREVIOUS_SCREEN";

  private static final String BUNDLE_IS_LABEL_HIDDEN = "IS_LABEL_HIDDEN";

  @BindView(R.id.optional_login_frame_container)
  public RelativeLayout mLoginFrameContainer;

  @BindView(R.id.optional_login_container)
  public LinearLayout mLoginContainer;

  @BindView(R.id.optional_login_appbar_label)
  public SmartTextView mAppBarLabel;

  @BindView(R.id.optional_login_label)
  public SmartTextView mLabel;

  @BindView(R.id.login_username)
  public SmartEditText mUsername;

  @BindView(R.id.login_password)
  public SmartEditText mPassword;

  @BindView(R.id.login_recovery_password)
  public SmartTextView mLoginRecovery;

  @BindView(R.id.login_submit_button)
  public Button mSubmitButton;

  @BindView(R.id.login_create_account_button)
  public Button mCreateAccountButton;

  @BindView(R.id.close_login)
  public RelativeLayout mCloseLogin;

  /**
   * Holds the most recently sent request; each submit replaces it.
   */
  private Authorization.Request mAuthorizationRequest;

  private Loader mLoader;


  /**
   * Passing hideLabel as true hides mLabel once the view is set up. The flag is carried in the
   * arguments bundle.
   */
  public static OptionalLoginFragment newInstance(boolean hideLabel) {
    OptionalLoginFragment optionalLoginFragment = new OptionalLoginFragment();

    Bundle arguments = new Bundle();
    arguments.putBoolean(BUNDLE_IS_LABEL_HIDDEN, hideLabel);
    optionalLoginFragment.setArguments(arguments);
    return optionalLoginFragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated without attaching it, because the fragment manager adds the returned
    // view to the container.
    View view = inflater.inflate(R.layout.fragment_optional_login, container, false);

    // Binding comes first because the Loader, listener setup and animations all use the bound
    // fields.
    ButterKnife.bind(this, view);

    mLoader = new Loader(getActivity(), view, true);
    // The loader text is set only once here; toggleEnableLogin only shows or hides the loader.
    mLoader.setText(R.string.signing_in);
    setLayoutElementsListeners();

    // The drawer swipe is turned off only when the host is an AppBarActivity, and onDetach turns
    // it back on.
    if (getActivity() instanceof AppBarActivity) {
      ((AppBarActivity) getActivity()).disableSwipeDrawer(true);
    }

    mLoginContainer.startAnimation(
        AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_bottom));

    mLoginFrameContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha));
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    if (getActivity() instanceof AppBarActivity) {
      ((AppBarActivity) getActivity()).disableSwipeDrawer(false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Event bus delivery is limited to the resumed period; onPause unregisters the fragment.
    org.droidparts.bus.EventBus.registerAnnotatedReceiver(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    org.droidparts.bus.EventBus.unregisterAnnotatedReceiver(this);
  }

  private void setLayoutElementsListeners() {
    mAppBarLabel.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
    mLabel.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
    mLoginRecovery.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
    mUsername.setTypeface("fonts/Roboto/Roboto-Medium.ttf");

    GestureDetectorListener singleTap = new GestureDetectorListener();
    singleTap.setOnSingleTapUpGestureListener(this);
    mUsername.setOnEditorActionListener(this);
    mUsername.setOnFocusChangeListener(this);
    mPassword.setOnEditorActionListener(this);
    mPassword.setOnFocusChangeListener(this);
    // The touch listener only swaps the font and returns false, so the recovery link's click
    // listener still fires.
    mLoginRecovery.setOnTouchListener(this);
    mSubmitButton.setOnClickListener(this);
    mLoginRecovery.setOnClickListener(this);
    mCloseLogin.setOnClickListener(this);

    // The create-account button becomes visible and clickable only when a register URL is
    // configured.
    if (!TextUtils.isEmpty(AppConfiguration.getInstance().getRegisterURL())) {
      mCreateAccountButton.setVisibility(View.VISIBLE);
      mCreateAccountButton.setOnClickListener(this);
    }

    // getArguments() is null if the fragment was not built through newInstance, and in that case
    // this line throws.
    if (getArguments().getBoolean(BUNDLE_IS_LABEL_HIDDEN)) {
      mLabel.setVisibility(View.GONE);
    }
  }

  private boolean checkLoginConditions() {
    boolean canLogin = true;
    String username = mUsername.getText().toString().trim();
    String password = mPassword.getText().toString().trim();

    // Trimming means whitespace-only input counts as empty. For example, username "a" with
    // password "   " shows the toast and returns false.
    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
      canLogin = false;
      ToastEvent.show(R.string.login_no_credentials);
    }

    return canLogin;
  }

  /**
   * Passing false shows the loader and disables both fields and the submit button; true reverses
   * this.
   */
  public void toggleEnableLogin(boolean enable) {
    mLoader.toggle(!enable);
    mUsername.setEnabled(enable);
    mPassword.setEnabled(enable);
    mSubmitButton.setEnabled(enable);
  }

  /**
   * Inputs are disabled before the request is sent. The username is stored under SHARED_PREFERENCE_USER_TOKEN at
   * send time, before any response.
   */
  private void requestAuthentication() {
    toggleEnableLogin(false);

    String username = mUsername.getText().toString().trim();
    String password = mPassword.getText().toString().trim();

    mAuthorizationRequest = new Authorization.Request(username, password);
    mAuthorizationRequest.setTag(Authorization.AUTENTICATION_TAG);
    mAuthorizationRequest.call();

    AppPreferences.add(getActivity(), User.SHARED_PREFERENCE_USER_TOKEN, username);
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
    boolean handled = true;

    // Done submits only after the fields pass the check. Next always moves to the password field.
    // Any other action returns false so default handling runs.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      if (checkLoginConditions()) {
        requestAuthentication();
      }

    } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
      mPassword.requestFocus();

    } else {
      handled = false;
    }

    return handled;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {

  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    if (view instanceof SmartTextView) {
      if (view.getId() == R.id.login_recovery_password) {
        // ACTION_DOWN switches to bold. Every other action, including moves and the final up or
        // cancel, switches back to regular.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          ((SmartTextView) view).setTypeface("fonts/Roboto/Roboto-Bold.ttf");
        } else {
          ((SmartTextView) view).setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        }
      }
    }

    return false;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public void onCancelRequests() {
    // The form is unlocked before cancelling, so it is usable again even if nothing was pending.
    toggleEnableLogin(true);
    ServiceRequestEvent.cancelAllRequests();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.login_submit_button:
        if (checkLoginConditions()) {
          requestAuthentication();
        }
        break;

      case R.id.login_create_account_button:
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppConfiguration.getInstance().getRegisterURL()));
        startActivity(intent);
        break;

      case R.id.close_login:
        // The keyboard is hidden first, then the last back-stack entry is popped to close the
        // form.
        Utils.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
        break;

      case R.id.login_recovery_password:
        Intent recoveryIntent = new Intent(getActivity(), ResetPasswordActivity.class);
        // The reset screen receives this fragment's TAG under PREVIOUS_SCREEN.
        recoveryIntent.putExtra(PREVIOUS_SCREEN, TAG);
        startActivity(recoveryIntent);
        break;

      default:
        break;
    }
  }
}
