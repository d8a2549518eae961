/*
 * Connects a CarDetailFragment to the six text views in a given view hierarchy and later
 * disconnects them. bind hands the work to InnerUnbinder, whose constructor looks up each view by
 * resource id and assigns it to the matching fragment field. unbind sets those same fields back to
 * null and then drops its own reference, so it can run once per bind.
 */
package org.tallario.mobime.views.asset;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class CarDetailFragment$$ViewBinder<T extends CarDetailFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends CarDetailFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required: ButterKnife's findRequiredViewAsType throws an exception naming
      // the quoted field when the id is absent from source or the view is not a SmartTextView.
      target.assetOperatorLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_operator_label, "field 'assetOperatorLabel'", SmartTextView.class);
      target.assetOperator = finder.findRequiredViewAsType(source, R.id.textview_asset_operator, "field 'assetOperator'", SmartTextView.class);
      target.assetPlugLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_plug_label, "field 'assetPlugLabel'", SmartTextView.class);
      target.assetPlug = finder.findRequiredViewAsType(source, R.id.textview_asset_plug, "field 'assetPlug'", SmartTextView.class);
      target.assetUpdateDateLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_update_date_label, "field 'assetUpdateDateLabel'", SmartTextView.class);
      target.assetUpdateDate = finder.findRequiredViewAsType(source, R.id.textview_asset_update_date, "field 'assetUpdateDate'", SmartTextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call fails here instead of nulling the
      // fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.assetOperatorLabel = null;
      target.assetOperator = null;
      target.assetPlugLabel = null;
      target.assetPlug = null;
      target.assetUpdateDateLabel = null;
      target.assetUpdateDate = null;

      this.target = null;
    }
  }
}
