/*
 * Connects AssetPreview's loaders, labels, selector row, arrow, nested list and metrics toolbar to
 * their views. It also wires the sliding arrow and the top bar to onAssetPreviewTopBarClick.
 * Binding happens in the InnerUnbinder constructor. unbind reverses it by nulling the fields and
 * removing both click listeners, and it may run only once.
 */
package org.tallario.mobime.views.asset;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetPreview$$ViewBinder<T extends AssetPreview> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AssetPreview> implements Unbinder {
    protected T target;

    /**
     * These references are kept only so that unbind can detach the click listeners; the top bar
     * has no field on the target.
     */
    private View topBarView;
    private View slidingArrowView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.mAssetLoader = finder.findRequiredViewAsType(source, R.id.asset_loader, "field 'mAssetLoader'", RelativeLayout.class);
      target.mAddressLoader = finder.findRequiredViewAsType(source, R.id.address_loader, "field 'mAddressLoader'", RelativeLayout.class);
      target.mMetricsLoader = finder.findRequiredViewAsType(source, R.id.metrics_loader, "field 'mMetricsLoader'", RelativeLayout.class);
      target.mTopBarAssetNamePlaceholder = finder.findRequiredViewAsType(source, R.id.textview_address_asset_name, "field 'mTopBarAssetNamePlaceholder'", SmartTextView.class);
      target.mAssetAddressPlaceholder = finder.findRequiredViewAsType(source, R.id.textview_asset_preview_address, "field 'mAssetAddressPlaceholder'", SmartTextView.class);
      target.mAssetSelectors = finder.findRequiredViewAsType(source, R.id.asset_preview_selectors, "field 'mAssetSelectors'", LinearLayout.class);
      View view;
      // The arrow is both a field and a click source, so it is looked up with findRequiredView and
      // then cast with castView instead of the single typed lookup used for the other fields.
      view = finder.findRequiredView(source, R.id.imageview_sliding_arrow, "field 'mSlidingArrow' and method 'onAssetPreviewTopBarClick'");
      target.mSlidingArrow = (ImageView) finder.castView(view, R.id.imageview_sliding_arrow, "field 'mSlidingArrow'");
      slidingArrowView = view;
      // DebouncingOnClickListener drops a click that comes right after another bound click, so a
      // double tap cannot run the handler twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onAssetPreviewTopBarClick(clicked);
        }
      });
      target.mNestedAssetsList = finder.findRequiredViewAsType(source, R.id.nested_assets_list, "field 'mNestedAssetsList'", RecyclerView.class);
      target.metricsToolbar = finder.findRequiredViewAsType(source, R.id.metrics_toolbar, "field 'metricsToolbar'", AssetPreviewMetricsToolbar.class);
      target.metricsToolbarContainer = finder.findRequiredViewAsType(source, R.id.metrics_toolbar_container, "field 'metricsToolbarContainer'", FrameLayout.class);
      // Both views call the same handler, so a tap on the arrow and a tap on the top bar behave
      // the same.
      view = finder.findRequiredView(source, R.id.asset_preview_topbar, "method 'onAssetPreviewTopBarClick'");
      topBarView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onAssetPreviewTopBarClick(clicked);
        }
      });
    }

    @Override public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mAssetLoader = null;
      target.mAddressLoader = null;
      target.mMetricsLoader = null;
      target.mTopBarAssetNamePlaceholder = null;
      target.mAssetAddressPlaceholder = null;
      target.mAssetSelectors = null;
      target.mSlidingArrow = null;
      target.mNestedAssetsList = null;
      target.metricsToolbar = null;
      target.metricsToolbarContainer = null;

      // Removing the listeners drops the anonymous classes' references to target, so these views
      // no longer reach the released preview.
      slidingArrowView.setOnClickListener(null);
      slidingArrowView = null;
      topBarView.setOnClickListener(null);
      topBarView = null;

      // Nulling target last makes a repeated unbind throw at the check above.
      this.target = null;
    }
  }
}
