/*
 * Connects the seven view fields of ResetPasswordFragment to views found by id in the fragment's
 * layout, and releases them on unbind. These are two titles, three text fields, the code container
 * and the submit button. The constructor writes each field as soon as the binder is created, so
 * the fragment can use them as soon as binding returns.
 */
package org.tallario.mobime.views.authentication;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class ResetPasswordFragment$$ViewBinder<T extends ResetPasswordFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ResetPasswordFragment> implements Unbinder {
    protected T target;

    /**
     * target is kept only so that unbind can reach the same fragment and clear what was set here.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mNewPasswordTitle = finder.findRequiredViewAsType(source, R.id.smarttext_new_password_title, "field 'mNewPasswordTitle'", SmartTextView.class);
      target.mNewPasswordPlaceholder = finder.findRequiredViewAsType(source, R.id.edittext_password, "field 'mNewPasswordPlaceholder'", EditText.class);
      target.mNewPasswordRepeatPlaceholder = finder.findRequiredViewAsType(source, R.id.edittext_new_password_repeat, "field 'mNewPasswordRepeatPlaceholder'", EditText.class);
      target.mResetCodeContainer = finder.findRequiredViewAsType(source, R.id.ll_validation_code_container, "field 'mResetCodeContainer'", LinearLayout.class);
      target.mValidationCodeTitle = finder.findRequiredViewAsType(source, R.id.smarttext_validation_code_title, "field 'mValidationCodeTitle'", SmartTextView.class);
      target.mValidationCodePlaceholder = finder.findRequiredViewAsType(source, R.id.edittext_validation_code, "field 'mValidationCodePlaceholder'", EditText.class);
      target.mSubmitButton = finder.findRequiredViewAsType(source, R.id.button_reset_password_request_submit, "field 'mSubmitButton'", Button.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Calling unbind twice throws, because after the first call target is null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mNewPasswordTitle = null;
      target.mNewPasswordPlaceholder = null;
      target.mNewPasswordRepeatPlaceholder = null;
      target.mResetCodeContainer = null;
      target.mValidationCodeTitle = null;
      target.mValidationCodePlaceholder = null;
      target.mSubmitButton = null;

      // Clearing the reference marks these bindings as cleared for the check above.
      this.target = null;
    }
  }
}
