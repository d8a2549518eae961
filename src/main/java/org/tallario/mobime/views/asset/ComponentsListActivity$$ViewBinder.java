/*
 * Assigns the actions toolbar found in an inflated layout to ComponentsListActivity's
 * mActionsToolbar field, and clears it again on unbind. bind returns an InnerUnbinder that does
 * the lookup in its constructor and keeps the target for unbind.
 */
package org.tallario.mobime.views.asset;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.ActionsToolbar;

/**
 * 
 * Binds the fields inside the ComponentsListActivity class
 * 
 */
public class ComponentsListActivity$$ViewBinder<T extends ComponentsListActivity> implements
    ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder(target, finder, source);
  }

  /**
   * {@link butterknife.Unbinder Unbinder} which takes care of
   * freeing references to ComponentsListActivity's inner fields.
   */
  protected static class InnerUnbinder<T extends ComponentsListActivity> implements Unbinder {

    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Fails if actions_toolbar is missing from source or is not an ActionsToolbar.
      target.mActionsToolbar =
          finder.findRequiredViewAsType(source, R.id.actions_toolbar, "field 'mActionsToolbar'",
              ActionsToolbar.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so repeated calls throw instead of doing nothing.
      if (target == null)
        throw new IllegalStateException("Bindings already cleared.");

      target.mActionsToolbar = null;

      this.target = null;
    }

  }

}
