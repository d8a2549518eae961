/*
 * Binds the two text views of a metric tile. The binder's bind call builds an unbinder whose
 * constructor looks up the value and label views in the source by id and stores them in the
 * target's fields. Later, unbind clears both fields so the views can be released.
 */
package org.tallario.mobime.views.asset;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetPreviewMetricsToolbar$MetricView$$ViewBinder<T extends AssetPreviewMetricsToolbar.MetricView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AssetPreviewMetricsToolbar.MetricView> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup throws if its id is absent from the source, so the inflated tile layout must
      // define both ids.
      target.mValue = finder.findRequiredViewAsType(source, R.id.textview_metric_value, "field 'mValue'", SmartTextView.class);
      target.mTitle = finder.findRequiredViewAsType(source, R.id.textview_metric_label, "field 'mTitle'", SmartTextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind throws here, because the first one clears the stored target at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mValue = null;
      target.mTitle = null;

      this.target = null;
    }
  }
}
