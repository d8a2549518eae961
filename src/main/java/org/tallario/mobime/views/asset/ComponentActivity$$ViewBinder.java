/*
 * Copies views out of an inflated layout into ComponentActivity's bound fields, and later clears
 * them. bind creates an InnerUnbinder whose constructor does every lookup at once and keeps the
 * target, so unbind can null the same four fields.
 */
package org.tallario.mobime.views.asset;

import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.ActionsToolbar;

/**
 * 
 * Binds the fields inside the ComponentActivity class
 * 
 */
public class ComponentActivity$$ViewBinder<T extends ComponentActivity> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder(target, finder, source);
  }

  /**
   * {@link butterknife.Unbinder Unbinder} which takes care of
   * freeing references to ComponentActivity's inner fields.
   */
  protected static class InnerUnbinder<T extends ComponentActivity> implements Unbinder {

    protected T target;

    /**
     * Each lookup fails with an error when the id is missing from source or the view has another
     * class. The quoted text names the field in that message.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.assetHighlight =
          finder.findRequiredViewAsType(source, R.id.asset_highlight, "field 'assetHighlight'",
              AssetHighlight.class);
      target.assetInfo =
          finder.findRequiredViewAsType(source, R.id.asset_info, "field 'assetInfo'",
              ExpandableListView.class);
      target.actionsToolbar =
          finder.findRequiredViewAsType(source, R.id.actions_toolbar, "field 'actionsToolbar'",
              ActionsToolbar.class);
      target.mMetricsContainer =
          finder.findRequiredViewAsType(source, R.id.asset_highlight_metrics_container,
              "field 'mMetricsContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
      // The target doubles as the bound flag: once unbind has run it is null, so a second call
      // throws rather than clearing again.
      T target = this.target;
      if (target == null)
        throw new IllegalStateException("Bindings already cleared.");

      target.assetHighlight = null;
      target.assetInfo = null;
      target.actionsToolbar = null;
      target.mMetricsContainer = null;

      this.target = null;
    }

  }

}
