/*
 * Connects ResetPasswordActivity's title and close-button fields to their views and later releases
 * them. bind creates an InnerUnbinder, whose constructor looks up each view by id in the source
 * and stores it, cast to its type, in the target's fields; unbind clears those fields and the
 * unbinder's own reference.
 */
package org.tallario.mobime.views.authentication;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class ResetPasswordActivity$$ViewBinder<T extends ResetPasswordActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ResetPasswordActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.title = finder.findRequiredViewAsType(source, R.id.reset_password_title, "field 'title'", SmartTextView.class);
      target.closeButton = finder.findRequiredViewAsType(source, R.id.close_button_imageView, "field 'closeButton'", ImageView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first one set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.title = null;
      target.closeButton = null;

      this.target = null;
    }
  }
}
