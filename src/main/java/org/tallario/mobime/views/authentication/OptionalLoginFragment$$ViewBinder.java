/*
 * Binds the optional login fragment's ten view fields to views found by id in the given source,
 * and clears them on unbind. bind returns an InnerUnbinder whose constructor performs every lookup
 * immediately. Each lookup is required, so a missing id or a mismatched type stops binding with an
 * error naming the field. The unbinder keeps the target until its single allowed unbind call.
 */
package org.tallario.mobime.views.authentication;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartEditText;
import org.tallario.mobime.views.widgets.SmartTextView;

public class OptionalLoginFragment$$ViewBinder<T extends OptionalLoginFragment> implements
    ViewBinder<T> {

  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<T>(target, finder, source);
  }


  protected static class InnerUnbinder<T extends OptionalLoginFragment> implements Unbinder {

    protected T target;

    /**
     * Lookups happen in the order written. A failure partway through leaves the earlier fields
     * assigned and returns no unbinder.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;


      target.mLoginFrameContainer = finder.findRequiredViewAsType(source,
          R.id.optional_login_frame_container, "field "
              + "'mLoginFrameContainer'", RelativeLayout.class);

      target.mLoginContainer = finder.findRequiredViewAsType(source,
          R.id.optional_login_container, "field 'mLoginContainer'", LinearLayout.class);

      target.mAppBarLabel = finder.findRequiredViewAsType(source,
          R.id.optional_login_appbar_label, "field 'mAppBarLabel'", SmartTextView.class);

      target.mLabel = finder.findRequiredViewAsType(source,
          R.id.optional_login_label, "field 'mLabel'", SmartTextView.class);

      // This form uses login_username and login_password, while the submit and create-account ids
      // match the names used by the login activity's binder.
      target.mUsername = finder.findRequiredViewAsType(source,
          R.id.login_username, "field 'mUsername'", SmartEditText.class);

      target.mPassword = finder.findRequiredViewAsType(source,
          R.id.login_password, "field 'mPassword'", SmartEditText.class);

      target.mLoginRecovery = finder.findRequiredViewAsType(source,
          R.id.login_recovery_password, "field 'mLoginRecovery'", SmartTextView.class);

      target.mSubmitButton = finder.findRequiredViewAsType(source,
          R.id.login_submit_button, "field 'mSubmitButton'", Button.class);

      target.mCreateAccountButton = finder.findRequiredViewAsType(source,
          R.id.login_create_account_button, "field 'mCreateAccountButton'",
          Button.class);

      target.mCloseLogin = finder.findRequiredViewAsType(source,
          R.id.close_login, "field 'mCloseLogin'", RelativeLayout.class);
    }

    /**
     * Every bound field is set back to null so the fragment stops referencing views from its old
     * layout.
     */
    public void unbind() {
      T target = this.target;

      // A repeated unbind finds the target already cleared and throws.
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }


      target.mLoginFrameContainer = null;

      target.mLoginContainer = null;

      target.mAppBarLabel = null;

      target.mLabel = null;

      target.mUsername = null;

      target.mPassword = null;

      target.mLoginRecovery = null;

      target.mSubmitButton = null;

      target.mCreateAccountButton = null;

      target.mCloseLogin = null;

      // Dropping the target last is what lets the repeated-call check above detect a second
      // unbind.
      this.target = null;
    }

}

}
