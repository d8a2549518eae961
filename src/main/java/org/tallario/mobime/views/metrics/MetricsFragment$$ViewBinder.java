/*
 * Finds the metrics view group in a fragment's inflated layout, stores it in the fragment's field,
 * and clears that field again on unbind. bind only creates an InnerUnbinder, and its constructor
 * does the lookup.
 */
package org.tallario.mobime.views.metrics;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;

public class MetricsFragment$$ViewBinder<T extends MetricsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends MetricsFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mMetricsViewGroup = finder.findRequiredViewAsType(source, R.id.metrics_viewgroup, "field 'mMetricsViewGroup'", MetricsViewGroup.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Target is nulled at the end of unbind, so a second call to unbind throws here instead of
      // passing without effect.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mMetricsViewGroup = null;

      this.target = null;
    }
  }
}
