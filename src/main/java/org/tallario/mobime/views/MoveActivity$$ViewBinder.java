/*
 * Copies MoveActivity's bottom sheet, tooltip container and asset preview views out of the
 * inflated layout, and its peekHeight out of resources, using Butter Knife's Finder. bind only
 * gets the Context and Resources from the source. InnerUnbinder does the lookups in its
 * constructor, so the fields are set as soon as bind returns. unbind nulls the three view fields
 * again.
 */
package org.tallario.mobime.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.asset.AssetPreview;

public class MoveActivity$$ViewBinder<T extends org.tallario.mobime.views.MoveActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    return new InnerUnbinder<T>(target, finder, source, res);
  }

  protected static class InnerUnbinder<T extends org.tallario.mobime.views.MoveActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source, Resources res) {
      this.target = target;

      // findRequiredView and findRequiredViewAsType fail, naming the given field, when the id is
      // missing or the view has the wrong type, so binding stops early instead of leaving a null
      // field.
      target.bottomSheet = finder.findRequiredView(source, R.id.bottom_sheet, "field 'bottomSheet'");
      target.tooltipsContainer = finder.findRequiredViewAsType(source, R.id.tooltip_container, "field 'tooltipsContainer'", ViewGroup.class);
      target.mAssetPreview = finder.findRequiredViewAsType(source, R.id.asset_preview, "field 'mAssetPreview'", AssetPreview.class);
      // peekHeight is a plain int read from resources, so unbind leaves it as it is and clears
      // only the three view references.
      target.peekHeight = res.getDimensionPixelSize(R.dimen.asset_preview_height_with_metrics);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first one sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.bottomSheet = null;
      target.tooltipsContainer = null;
      target.mAssetPreview = null;

      this.target = null;
    }
  }
}
