/*
 * Binds the selector's count text and its two images. bind returns an unbinder whose constructor
 * finds the three views in the source by id and assigns them to the target's fields, and unbind
 * sets all three back to null. A missing id makes the lookup throw, so the selector's layout must
 * define all three.
 */
package org.tallario.mobime.views.asset;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetPreviewSelector$$ViewBinder<T extends AssetPreviewSelector> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AssetPreviewSelector> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.textviewNumberAssets = finder.findRequiredViewAsType(source, R.id.textview_number_assets, "field 'textviewNumberAssets'", SmartTextView.class);
      target.imageviewAssetIcon = finder.findRequiredViewAsType(source, R.id.imageview_asset_icon, "field 'imageviewAssetIcon'", ImageView.class);
      target.selectedArrow = finder.findRequiredViewAsType(source, R.id.imageview_selected_arrow, "field 'selectedArrow'", ImageView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Unbind works once: the target reference is cleared at the end, so a repeat call throws
      // here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.textviewNumberAssets = null;
      target.imageviewAssetIcon = null;
      target.selectedArrow = null;

      this.target = null;
    }
  }
}
