/*
 * Connects AssetHighlight's five text fields to their views and later detaches them. bind returns
 * an InnerUnbinder, and its constructor does the lookups, so the fields are filled as soon as bind
 * returns. unbind nulls the fields and may run only once.
 */
package org.tallario.mobime.views.asset;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetHighlight$$ViewBinder<T extends AssetHighlight> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AssetHighlight> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup throws if the id is missing from source or the view is not a SmartTextView, so
      // a layout that drops one of these ids fails at bind time.
      target.textviewTitle = finder.findRequiredViewAsType(source, R.id.textview_asset_highlight_title, "field 'textviewTitle'", SmartTextView.class);
      target.textviewSubtitle = finder.findRequiredViewAsType(source, R.id.textview_asset_highlight_subtitle, "field 'textviewSubtitle'", SmartTextView.class);
      target.textviewDistance = finder.findRequiredViewAsType(source, R.id.textview_asset_highlight_distance, "field 'textviewDistance'", SmartTextView.class);
      target.textviewState = finder.findRequiredViewAsType(source, R.id.textview_asset_highlight_state, "field 'textviewState'", SmartTextView.class);
      target.textviewConnetivity = finder.findRequiredViewAsType(source, R.id.textview_asset_highlight_connectivity, "field 'textviewConnetivity'", SmartTextView.class);
    }

    @Override public void unbind() {
      // Clearing target last makes a second unbind call throw here instead of repeating silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.textviewTitle = null;
      target.textviewSubtitle = null;
      target.textviewDistance = null;
      target.textviewState = null;
      target.textviewConnetivity = null;

      this.target = null;
    }
  }
}
