/*
 * Binds the seven view fields of an AssetDetailFragment to views looked up by id in a source, and
 * clears them again. bind builds an InnerUnbinder, whose constructor performs each lookup and
 * keeps the target. unbind nulls every field and then its own reference, so the bindings can be
 * released only once.
 */
package org.tallario.mobime.views.asset;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetDetailFragment$$ViewBinder<T extends AssetDetailFragment>
  implements ViewBinder<T>
{
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    Unbinder unbinder;
    unbinder = new InnerUnbinder(target, finder, source);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends AssetDetailFragment>
      implements Unbinder
  {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Every lookup is required and typed: the finder fails with the quoted field name when an id
      // is missing or the view has another class.
      target.mFragmentAssetDetail = finder.findRequiredViewAsType(source, R.id.fragment_asset_detail_detail, "field 'mFragmentAssetDetail'", LinearLayout.class);
      target.assetManufacturerLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_manufaturer_label, "field 'assetManufacturerLabel'", SmartTextView.class);
      target.assetManufacturer = finder.findRequiredViewAsType(source, R.id.textview_asset_manufaturer, "field 'assetManufacturer'", SmartTextView.class);
      target.assetModelLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_model_label, "field 'assetModelLabel'", SmartTextView.class);
      target.assetModel = finder.findRequiredViewAsType(source, R.id.textview_asset_model, "field 'assetModel'", SmartTextView.class);
      target.assetUpdateDateLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_update_date_label, "field 'assetUpdateDateLabel'", SmartTextView.class);
      target.assetUpdateDate = finder.findRequiredViewAsType(source, R.id.textview_asset_update_date, "field 'assetUpdateDate'", SmartTextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Calling unbind a second time throws, because the target was already dropped.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mFragmentAssetDetail = null;
      target.assetManufacturerLabel = null;
      target.assetManufacturer = null;
      target.assetModelLabel = null;
      target.assetModel = null;
      target.assetUpdateDateLabel = null;
      target.assetUpdateDate = null;

      // Clearing the reference is what marks these bindings as released.
      this.target = null;
    }
  }
}
