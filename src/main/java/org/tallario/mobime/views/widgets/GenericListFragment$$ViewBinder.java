/*
 * Connects GenericListFragment's seven view fields to the views of an inflated layout, and later
 * detaches them. bind creates an InnerUnbinder, and its constructor does every lookup at once. The
 * returned Unbinder's unbind then nulls the same fields, so each Unbinder binds its target once
 * and unbinds it once.
 */
package org.tallario.mobime.views.widgets;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;

public class GenericListFragment$$ViewBinder<T extends org.tallario.mobime.views.widgets.GenericListFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends org.tallario.mobime.views.widgets.GenericListFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required: a missing id or a view of another type fails here with the quoted
      // field name. The layout must therefore contain all seven ids with these view types.
      target.mEmptyView = finder.findRequiredViewAsType(source, R.id.emptyview, "field 'mEmptyView'", LinearLayout.class);
      target.mContainerSearch = finder.findRequiredViewAsType(source, R.id.container_search, "field 'mContainerSearch'", LinearLayout.class);
      target.mSmartEditText = finder.findRequiredViewAsType(source, R.id.search_edit_text, "field 'mSmartEditText'", SmartEditText.class);
      target.mSearchButtonIconContainer = finder.findRequiredViewAsType(source, R.id.search_button_icon_container, "field 'mSearchButtonIconContainer'", RelativeLayout.class);
      target.mSearchButtonIcon = finder.findRequiredViewAsType(source, R.id.search_button_icon, "field 'mSearchButtonIcon'", ImageView.class);
      target.mContainerQRCode = finder.findRequiredViewAsType(source, R.id.container_qr_code, "field 'mContainerQRCode'", RelativeLayout.class);
      target.mResultRecyclerView = finder.findRequiredViewAsType(source, R.id.result_recycler_view, "field 'mResultRecyclerView'", RecyclerView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second call to unbind throws instead of passing silently, because target is nulled
      // below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mEmptyView = null;
      target.mContainerSearch = null;
      target.mSmartEditText = null;
      target.mSearchButtonIconContainer = null;
      target.mSearchButtonIcon = null;
      target.mContainerQRCode = null;
      target.mResultRecyclerView = null;

      // Dropping the reference frees the fragment from this Unbinder and marks the Unbinder as
      // used.
      this.target = null;
    }
  }
}
