/*
 * Looks up the toolbar fragment's pager and both arrow images in its inflated layout, and sends
 * clicks on each arrow to the fragment's matching handler. The constructor keeps its own reference
 * to each arrow view. unbind then nulls the fragment's fields, detaches both listeners through
 * those kept references, and finally clears target, so a second unbind throws.
 */
package org.tallario.mobime.views.metrics;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;

public class MetricsToolbarFragment$$ViewBinder<T extends MetricsToolbarFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends MetricsToolbarFragment> implements Unbinder {
    protected T target;

    /**
     * Kept apart from the fragment's field, so unbind can still reach this view after the field is
     * nulled.
     */
    private View mMetricsRightArrowView;

    private View mMetricsLeftArrowView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mMetricsViewPager = finder.findRequiredViewAsType(source, R.id.viewpager_metrics, "field 'mMetricsViewPager'", ViewPager.class);
      View view;
      // The description names both the field and the click handler, for the error raised when the
      // id is absent from the layout.
      view = finder.findRequiredView(source, R.id.metrics_arrow_right, "field 'mMetricsRightArrow' and method 'onMetricsRightArrowClick'");
      target.mMetricsRightArrow = (ImageView) finder.castView(view, R.id.metrics_arrow_right, "field 'mMetricsRightArrow'");
      mMetricsRightArrowView = view;
      // The debouncing listener drops clicks that arrive in quick succession before it calls the
      // handler.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onMetricsRightArrowClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.metrics_arrow_left, "field 'mMetricsLeftArrow' and method 'onMetricsLeftArrowClick'");
      target.mMetricsLeftArrow = (ImageView) finder.castView(view, R.id.metrics_arrow_left, "field 'mMetricsLeftArrow'");
      mMetricsLeftArrowView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onMetricsLeftArrowClick(clickedView);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mMetricsViewPager = null;
      target.mMetricsRightArrow = null;
      target.mMetricsLeftArrow = null;

      // Removing the listeners drops the anonymous classes' reference to target, so the views no
      // longer keep the fragment reachable.
      mMetricsRightArrowView.setOnClickListener(null);
      mMetricsRightArrowView = null;
      mMetricsLeftArrowView.setOnClickListener(null);
      mMetricsLeftArrowView = null;

      this.target = null;
    }
  }
}
