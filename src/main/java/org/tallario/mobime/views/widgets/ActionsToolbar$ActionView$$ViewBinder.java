/*
 * Butter Knife binder that fills ActionView's icon and label fields with views found by id in the
 * source, and sets them back to null on unbind.
 */
package org.tallario.mobime.views.widgets;

// Generated code from Butter Knife. Do not modify!
public class ActionsToolbar$ActionView$$ViewBinder<T extends ActionsToolbar.ActionView> implements butterknife.internal.ViewBinder<T> {
@Override public butterknife.Unbinder bind(final butterknife.internal.Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ActionsToolbar.ActionView> implements butterknife.Unbinder {
    protected T target;

    protected InnerUnbinder(T target, butterknife.internal.Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType fails if the id is absent or the view has another type; the quoted
      // string names the field in that failure.
      target.icon = finder.findRequiredViewAsType(source, org.tallario.mobime.R.id.imageview_action_icon, "field 'icon'", android.widget.ImageView.class);
      target.label = finder.findRequiredViewAsType(source, org.tallario.mobime.R.id.textview_action_label, "field 'label'", SmartTextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A binding can be cleared only once; a second unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.icon = null;
      target.label = null;

      this.target = null;
    }
  }
}
