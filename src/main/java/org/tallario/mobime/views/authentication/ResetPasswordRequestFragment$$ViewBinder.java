/*
 * Connects ResetPasswordRequestFragment's email field, submit button, email title and
 * already-have-code text to views found by id in the fragment's layout. The constructor fills
 * those four fields as soon as bind creates it. unbind sets them back to null and drops the
 * fragment reference.
 */
package org.tallario.mobime.views.authentication;

import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class ResetPasswordRequestFragment$$ViewBinder<T extends ResetPasswordRequestFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ResetPasswordRequestFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mEmailPlaceholder = finder.findRequiredViewAsType(source, R.id.edittext_email, "field 'mEmailPlaceholder'", EditText.class);
      target.mSubmitButton = finder.findRequiredViewAsType(source, R.id.button_reset_password_request_submit, "field 'mSubmitButton'", Button.class);
      target.mEmailTitle = finder.findRequiredViewAsType(source, R.id.smarttext_email_title, "field 'mEmailTitle'", SmartTextView.class);
      target.mAlreadyHaveCode = finder.findRequiredViewAsType(source, R.id.smarttext_already_have_code, "field 'mAlreadyHaveCode'", SmartTextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind throws, since the first one left target null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mEmailPlaceholder = null;
      target.mSubmitButton = null;
      target.mEmailTitle = null;
      target.mAlreadyHaveCode = null;

      // Clearing target is what makes the check above trip on a repeated call.
      this.target = null;
    }
  }
}
