/*
 * Finds the icon image and the value and label text views of a single metric view, and stores them
 * in its fields. Binding happens in the InnerUnbinder constructor, and unbind nulls all three
 * fields and then target, so calling it twice throws.
 */
package org.tallario.mobime.views.metrics;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class MetricsViewGroup$MetricView$$ViewBinder<T extends MetricsViewGroup.MetricView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends MetricsViewGroup.MetricView> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required and checks the view's type, so a missing id or a view of another
      // class fails here instead of later, when the metric writes into the field.
      target.mIconPlaceHolder = finder.findRequiredViewAsType(source, R.id.imageview_metric_icon, "field 'mIconPlaceHolder'", ImageView.class);
      target.mValuePlaceHolder = finder.findRequiredViewAsType(source, R.id.textview_metric_value, "field 'mValuePlaceHolder'", SmartTextView.class);
      target.mTitlePlaceHolder = finder.findRequiredViewAsType(source, R.id.textview_metric_label, "field 'mTitlePlaceHolder'", SmartTextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mIconPlaceHolder = null;
      target.mValuePlaceHolder = null;
      target.mTitlePlaceHolder = null;

      this.target = null;
    }
  }
}
