/*
 * Binds the four view fields of an AssetActivity to views looked up by id in a source, and clears
 * them again. bind creates an InnerUnbinder whose constructor does every lookup. The Unbinder
 * keeps the target until unbind nulls the fields, so it can be used only once.
 */
package org.tallario.mobime.views.asset;

import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.ActionsToolbar;

public class AssetActivity$$ViewBinder<T extends AssetActivity>
  implements ViewBinder<T>
{
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    Unbinder unbinder;
    unbinder = new InnerUnbinder(target, finder, source);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends AssetActivity>
      implements Unbinder
  {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required and typed: ButterKnife's finder fails with the quoted field name
      // when the id is missing or the view is of another class.
      target.assetHighlight = finder.findRequiredViewAsType(source, R.id.asset_highlight, "field 'assetHighlight'", AssetHighlight.class);
      target.assetInfo = finder.findRequiredViewAsType(source, R.id.asset_info, "field 'assetInfo'", ExpandableListView.class);
      target.actionsToolbar = finder.findRequiredViewAsType(source, R.id.actions_toolbar, "field 'actionsToolbar'", ActionsToolbar.class);
      target.mMetricsContainer = finder.findRequiredViewAsType(source, R.id.asset_highlight_metrics_container, "field 'mMetricsContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds the target already cleared and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.assetHighlight = null;
      target.assetInfo = null;
      target.actionsToolbar = null;
      target.mMetricsContainer = null;

      // Dropping the reference marks the bindings as cleared.
      this.target = null;
    }
  }
}
