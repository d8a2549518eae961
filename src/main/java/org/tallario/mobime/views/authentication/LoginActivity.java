/*
 * Runs the full-screen login form. onCreate inflates and binds the layout; the form then checks
 * the typed username and password, sends an authorization request and locks its inputs while the
 * request runs. A header view is hidden whenever one of the two text fields gains focus. It is
 * shown again on each start, on a tap outside both fields, on back or keyboard-back, and before a
 * keyboard Done submit. Every touch first passes through a gesture detector so single taps can be
 * checked before normal dispatch, and handleException and onCancelRequests unlock the form again.
 */
package org.tallario.mobime.views.authentication;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.tallario.mobime.R;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.config.AppPreferences;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.events.ToggleKeyboardEvent;
import org.tallario.mobime.models.users.Authorization;
import org.tallario.mobime.models.users.User;
import org.tallario.mobime.views.AppBarActivity;
import org.tallario.mobime.views.BaseActivity;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.widgets.GestureDetectorListener;
import org.tallario.mobime.views.widgets.ScalableImageView;
import org.tallario.mobime.views.widgets.SmartEditText;
import org.tallario.mobime.views.widgets.SmartTextView;

public class LoginActivity extends BaseActivity implements
    View.OnFocusChangeListener,
    TextView.OnEditorActionListener,
    ServiceRequestEvent.RequestListener,
    GestureDetectorListener.OnSingleTapUpGestureListener,
    SmartEditText.OnKeyboardBackPressListener {

  public static final String TAG = LoginActivity.class.getSimpleName();

  @BindView(R.id.login_header)
  public RelativeLayout mLoginHeader;

  @BindView(R.id.login_background)
  public ScalableImageView mBackgroundImageView;

  @BindView(R.id.login_username_smartedittext)
  public SmartEditText mUsernameSmartEdittext;

  @BindView(R.id.login_password_smartedittext)
  public SmartEditText mPasswordSmartEdittext;

  @BindView(R.id.login_submit_button)
  public Button mSubmitButton;

  @BindView(R.id.login_recovery_password_smarttextview)
  public TextView mRecoveryPasswordSmartTextview;

  @BindView(R.id.login_create_account_button)
  public Button mCreateAccountButton;

  @BindView(R.id.login_container)
  public LinearLayout mLoginContainer;

  @BindView(R.id.login_help_smarttextview)
  public SmartTextView mHelpSmartTextview;

  /**
   * Created in setLayoutElements on the inflated root and used by toggleEnableLogin to show or
   * hide progress.
   */
  private Loader mLoader;

  /**
   * Built during onCreate, before any touch arrives, and fed by dispatchTouchEvent.
   */
  private GestureDetectorCompat mGestureDetector;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayoutElements();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Moving focus onto the container leaves neither text field focused, which matches the hidden
    // keyboard and visible header set next.
    mLoginContainer.requestFocus();
    ToggleKeyboardEvent.toggle(false);
    toggleHeader(true);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The detector sees every touch first. Its result is ignored, so the event always continues to
    // normal dispatch.
    mGestureDetector.onTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    // A GONE header means a text field has focus, because only onFocusChange hides it.
    if (mLoginHeader.getVisibility() == View.GONE) {
      View focusView = getCurrentFocus();

      if (focusView instanceof SmartEditText) {
        // Raw touch coordinates are compared with each field's global visible rectangle. A tap
        // inside either field leaves focus alone; for example, tapping the password field while
        // the username field is focused just moves focus as usual.
        int touchX = (int) event.getRawX();
        int touchY = (int) event.getRawY();

        Rect usernameRect = new Rect();
        Rect passwordRect = new Rect();

        mUsernameSmartEdittext.getGlobalVisibleRect(usernameRect);
        mPasswordSmartEdittext.getGlobalVisibleRect(passwordRect);

        if (!usernameRect.contains(touchX, touchY) && !passwordRect.contains(touchX, touchY)) {
          focusView.clearFocus();
          ToggleKeyboardEvent.toggle(false);
          toggleHeader(true);
        }
      }
    }

    // The value returned here cannot block the touch, because dispatchTouchEvent discards the
    // detector's result.
    return true;
  }

  @Override
  public void onBackPressed() {
    // The header is restored before the default back handling runs.
    toggleHeader(true);
    super.onBackPressed();
  }

  @Override
  public void onKeyBoardBackPress() {
    // Brings the header back when either field reports that the keyboard was dismissed with back.
    toggleHeader(true);
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    boolean handled = true;

    // Done checks the fields first, so a blank field shows a toast and sends nothing. Next always
    // moves to the password field, whichever field raised it. Any other action returns false so
    // the editor's default handling runs.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      if (checkLoginConditions()) {
        toggleHeader(true);
        requestAuthentication();
      }

    } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
      mPasswordSmartEdittext.requestFocus();

    } else {
      handled = false;
    }

    return handled;
  }

  @Override
  public void onFocusChange(View view, boolean focused) {
    // The cast holds because this listener is registered only on the two SmartEditText fields.
    if (focused) {
      toggleHeader(false);
      toggleHint((SmartEditText) view, true);
    } else {
      toggleHint((SmartEditText) view, false);
    }
  }

  @Override
  public void handleException(Exception exception) {
    // A null message falls back to a generic string. In either case the form is unlocked so the
    // user can try again.
    String message = exception.getMessage();
    if (message != null) {
      ToastEvent.show(message);
    } else {
      ToastEvent.show(R.string.exception_unknown);
    }
    toggleEnableLogin(true);
  }

  @Override
  public void onCancelRequests() {
    // The form is unlocked before cancelling, so it becomes usable even when no request was
    // pending.
    toggleEnableLogin(true);
    ServiceRequestEvent.cancelAllRequests();
  }

  private void setLayoutElements() {
    // Inflation comes before the Loader and ButterKnife.bind, since both work on this view.
    // Listeners are attached only after binding because they use the bound fields.
    View view = mInflater.inflate(R.layout.activity_login, null);
    setContentView(view);
    mLoader = new Loader(this, view, true);

    ButterKnife.bind(this, view);
    setLayoutElementsListeners();

    // The help link is set up only when the configuration enables a help screen; otherwise it
    // keeps its layout state.
    if (AppConfiguration.getInstance().hasHelpScreen()) {
      setHelpScreen();
    }
  }

  private void setLayoutElementsListeners() {
    GestureDetectorListener listener = new GestureDetectorListener();
    listener.setOnSingleTapUpGestureListener(this);
    mGestureDetector = new GestureDetectorCompat(this, listener);

    mUsernameSmartEdittext.setOnKeyboardBackPressListener(this);
    mUsernameSmartEdittext.setOnEditorActionListener(this);
    mUsernameSmartEdittext.setOnFocusChangeListener(this);

    mPasswordSmartEdittext.setOnKeyboardBackPressListener(this);
    mPasswordSmartEdittext.setOnEditorActionListener(this);
    mPasswordSmartEdittext.setOnFocusChangeListener(this);

    // Unlike a keyboard Done submit, a button submit does not restore the header first.
    mSubmitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (checkLoginConditions()) {
          requestAuthentication();
        }
      }
    });

    mRecoveryPasswordSmartTextview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(getApplicationContext(), ResetPasswordActivity.class));
      }
    });

    // The create-account button is made visible and clickable only when a register URL is
    // configured; otherwise it keeps the visibility the layout gives it. The URL is read again
    // when the button is clicked.
    if (!TextUtils.isEmpty(AppConfiguration.getInstance().getRegisterURL())) {
      mCreateAccountButton.setVisibility(View.VISIBLE);
      mCreateAccountButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(AppConfiguration.getInstance().getRegisterURL()));
          startActivity(intent);
        }
      });
    }
  }

  private void setHelpScreen() {
    mHelpSmartTextview.setText(getString(R.string.help).toUpperCase());
    // OR-ing in the underline flag keeps any paint flags already set on the view.
    mHelpSmartTextview.setPaintFlags(
        mHelpSmartTextview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    mHelpSmartTextview.setVisibility(View.VISIBLE);
    mHelpSmartTextview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Pending requests are cancelled and the form is unlocked before the help screen opens,
        // with DISABLEDRAWER passed as true.
        onCancelRequests();

        Intent intent = new Intent(LoginActivity.this, HelpScreenActivity.class);
        intent.putExtra(AppBarActivity.DISABLEDRAWER, true);
        startActivity(intent);
      }
    });
  }

  private void toggleHeader(boolean show) {
    // Only GONE and VISIBLE are switched. A header in any other state, such as INVISIBLE, is left
    // as it is, and calling again with the same value changes nothing.
    if (mLoginHeader.getVisibility() == View.GONE && show) {
      mLoginHeader.setVisibility(View.VISIBLE);
    } else if (mLoginHeader.getVisibility() == View.VISIBLE && !show) {
      mLoginHeader.setVisibility(View.GONE);
    }
  }

  private boolean checkLoginConditions() {
    boolean canLogin = true;
    // Both values are trimmed, so a field holding only spaces counts as empty. For example,
    // username "  " with password "x" shows the no-credentials toast and returns false.
    String username = mUsernameSmartEdittext.getText().toString().trim();
    String password = mPasswordSmartEdittext.getText().toString().trim();

    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
      canLogin = false;
      ToastEvent.show(R.string.login_no_credentials);
    }

    return canLogin;
  }

  private void toggleHint(SmartEditText editText, boolean focused) {
    // Gaining focus clears the hint. Losing focus restores it only when the field is still empty,
    // and the hint text is chosen by the field's view id.
    if (focused) {
      editText.setHint("");
    } else if (TextUtils.isEmpty(editText.getText())) {
      if (editText.getId() == R.id.login_username_smartedittext) {
        editText.setHint(R.string.username);
      } else if (editText.getId() == R.id.login_password_smartedittext) {
        editText.setHint(R.string.password);
      }
    }
  }

  /**
   * Sends trimmed values, then disables the inputs until handleException or onCancelRequests
   * re-enables them. The username is stored under SHARED_PREFERENCE_USER_TOKEN as soon as the request is sent,
   * before any response.
   */
  private void requestAuthentication() {
    String username = mUsernameSmartEdittext.getText().toString().trim();
    String password = mPasswordSmartEdittext.getText().toString().trim();
    Authorization.Request request = new Authorization.Request(username, password);
    request.setTag(Authorization.AUTENTICATION_TAG);
    request.call();

    toggleEnableLogin(false);
    AppPreferences.add(this, User.SHARED_PREFERENCE_USER_TOKEN, username);
  }

  private void toggleEnableLogin(boolean enable) {
    // The loader text is reset on every call. Passing false shows the loader and disables both
    // fields and the submit button; true reverses this. The recovery and create-account controls
    // stay active either way.
    mLoader.setText(R.string.signing_in);
    mLoader.toggle(!enable);
    mUsernameSmartEdittext.setEnabled(enable);
    mPasswordSmartEdittext.setEnabled(enable);
    mSubmitButton.setEnabled(enable);
  }
}
