/*
 * Binds the login activity's nine view fields to views found by id in the given source, and clears
 * them again on unbind. bind returns an InnerUnbinder whose constructor does every lookup at once.
 * Each lookup is required, so a missing id or a view of the wrong type stops binding with an error
 * naming the field. The unbinder keeps a reference to the target until unbind, which may be called
 * only once.
 */
package org.tallario.mobime.views.authentication;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.ScalableImageView;
import org.tallario.mobime.views.widgets.SmartEditText;
import org.tallario.mobime.views.widgets.SmartTextView;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {

  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<T>(target, finder, source);
  }


  protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {

    protected T target;

    /**
     * Lookups run in the order written. If one throws, the fields assigned before it stay set and
     * no unbinder is returned to the caller.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;


      target.mLoginContainer = finder.findRequiredViewAsType(source,
          R.id.login_container, "field 'mLoginContainer'", LinearLayout.class);

      target.mLoginHeader = finder.findRequiredViewAsType(source,
          R.id.login_header, "field 'mLoginHeader'", RelativeLayout.class);

      target.mBackgroundImageView = finder.findRequiredViewAsType(source,
          R.id.login_background, "field 'mBackgroundImageView'", ScalableImageView.class);

      target.mUsernameSmartEdittext = finder.findRequiredViewAsType(source,
          R.id.login_username_smartedittext, "field 'mUsernameSmartEdittext'",
          SmartEditText.class);

      target.mPasswordSmartEdittext = finder.findRequiredViewAsType(source,
          R.id.login_password_smartedittext, "field 'mPasswordSmartEdittext'",
          SmartEditText.class);

      target.mSubmitButton = finder.findRequiredViewAsType(source,
          R.id.login_submit_button, "field 'mSubmitButton'", Button.class);

      // The recovery control is looked up as a plain TextView because that is the field's declared
      // type.
      target.mRecoveryPasswordSmartTextview = finder.findRequiredViewAsType(source,
          R.id.login_recovery_password_smarttextview, "field "
          + "'mRecoveryPasswordSmartTextview'", TextView.class);

      target.mCreateAccountButton = finder.findRequiredViewAsType(source,
          R.id.login_create_account_button, "field 'mCreateAccountButton'", Button.class);

      target.mHelpSmartTextview = finder.findRequiredViewAsType(source,
          R.id.login_help_smarttextview, "field 'mHelpSmartTextview'",
          SmartTextView.class);
    }

    /**
     * Each bound field is set back to null so the activity no longer holds its views after
     * unbinding.
     */
    public void unbind() {
      T target = this.target;

      // A second unbind finds the target already cleared and throws instead of doing nothing.
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }


      target.mLoginContainer = null;

      target.mLoginHeader = null;

      target.mBackgroundImageView = null;

      target.mUsernameSmartEdittext = null;

      target.mPasswordSmartEdittext = null;

      target.mSubmitButton = null;

      target.mRecoveryPasswordSmartTextview = null;

      target.mCreateAccountButton = null;

      target.mHelpSmartTextview = null;

      // Clearing the target last is what makes the check above fire on a repeated call.
      this.target = null;
    }

}

}
