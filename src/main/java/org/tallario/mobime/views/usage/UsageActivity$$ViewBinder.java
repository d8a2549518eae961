/*
 * Butter Knife view binder for UsageActivity. Its InnerUnbinder constructor finds four views by
 * resource id in the given source and assigns them to the activity's package-visible fields. Its
 * unbind method sets those fields back to null and then drops its own reference to the activity,
 * so it can be used once.
 */
package org.tallario.mobime.views.usage;

import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.asset.AssetHighlight;
import org.tallario.mobime.views.widgets.ActionsToolbar;

public class UsageActivity$$ViewBinder<T extends UsageActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends UsageActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // A required lookup throws instead of leaving the field null when no view with this id
      // exists in source, or when the view has another type; the label names the field in that
      // error.
      target.mUsageHighlight = finder.findRequiredViewAsType(source, R.id.asset_highlight, "field 'mUsageHighlight'", AssetHighlight.class);
      target.mUsageInfo = finder.findRequiredViewAsType(source, R.id.asset_info, "field 'mUsageInfo'", ExpandableListView.class);
      target.mActionsToolbar = finder.findRequiredViewAsType(source, R.id.actions_toolbar, "field 'mActionsToolbar'", ActionsToolbar.class);
      target.mMetricsContainer = finder.findRequiredViewAsType(source, R.id.asset_highlight_metrics_container, "field 'mMetricsContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mUsageHighlight = null;
      target.mUsageInfo = null;
      target.mActionsToolbar = null;
      target.mMetricsContainer = null;

      // Clearing target makes unbind one-shot: a second call reaches the IllegalStateException
      // above.
      this.target = null;
    }
  }
}
