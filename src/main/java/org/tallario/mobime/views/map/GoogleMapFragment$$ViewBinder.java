/*
 * Binds a GoogleMapFragment's button layout field and its location and services click handlers to
 * views found through a Finder, and later undoes those bindings. bind hands all the work to an
 * InnerUnbinder, whose constructor does the lookups. The constructor keeps the buttons it finds so
 * unbind can detach their listeners. unbind may run only once, because it clears the target it
 * checks.
 */
package org.tallario.mobime.views.map;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class GoogleMapFragment$$ViewBinder<T extends GoogleMapFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends GoogleMapFragment> implements Unbinder {
    protected T target;

    private View myLocationButton;

    private View myServicesButton;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // A missing layout makes this lookup fail, and the quoted field name goes into its error
      // message.
      target.mMapButtonsLayout = finder.findRequiredViewAsType(source, R.id.myMapButtons, "field 'mMapButtonsLayout'", LinearLayout.class);
      View view;
      // Both buttons are optional: a missing one is skipped and its field stays null.
      view = finder.findOptionalView(source, R.id.myLocationButton);
      if (view != null) {
        myLocationButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View v) {
            target.onMyLocationClick(v);
          }
        });
      }
      view = finder.findOptionalView(source, R.id.myServicesButton);
      if (view != null) {
        myServicesButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View v) {
            target.onMyServicesClick(v);
          }
        });
      }
    }

    @Override public void unbind() {
      T target = this.target;
      // The target is nulled at the end of unbind, so a second call lands here and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mMapButtonsLayout = null;

      // Only buttons found at bind time were stored, so the null checks skip absent ones.
      if (myLocationButton != null) {
        myLocationButton.setOnClickListener(null);
        myLocationButton = null;
      }
      if (myServicesButton != null) {
        myServicesButton.setOnClickListener(null);
        myServicesButton = null;
      }

      this.target = null;
    }
  }
}
