/*
 * Binds the four views of SocketDetailFragment by resource id and clears them again. bind creates
 * an InnerUnbinder, and its constructor looks up each view in the source and assigns it to the
 * target's field. unbind sets those fields back to null and drops the target.
 */
package org.tallario.mobime.views.asset;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class SocketDetailFragment$$ViewBinder<T extends SocketDetailFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<T>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SocketDetailFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws if a view is missing from the layout or has another type,
      // and its message uses the quoted field name.
      target.plugLabel = finder.findRequiredViewAsType(source, R.id.textview_socket_plug, "field 'plugLabel'", SmartTextView.class);
      target.plug = finder.findRequiredViewAsType(source, R.id.imageview_socket_plug, "field 'plug'", ImageView.class);
      target.assetUpdateDateLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_update_date_label, "field 'assetUpdateDateLabel'", SmartTextView.class);
      target.assetUpdateDate = finder.findRequiredViewAsType(source, R.id.textview_asset_update_date, "field 'assetUpdateDate'", SmartTextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws instead of clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.plugLabel = null;
      target.plug = null;
      target.assetUpdateDateLabel = null;
      target.assetUpdateDate = null;

      this.target = null;
    }
  }
}
