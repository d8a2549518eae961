/*
 * Wires the multiple choice activity's views. On bind it looks up the recycler view and the apply
 * layout in the given source and stores them in the activity's fields. It routes clicks on the
 * apply layout to the activity's onClick through a debouncing listener. The returned unbinder
 * undoes all of this once.
 */
package org.tallario.mobime.views.actions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;

public class MultipleChoiceActivity$$ViewBinder<T extends MultipleChoiceActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder(target, finder, source);
  }

  protected static class InnerUnbinder<T extends MultipleChoiceActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can remove the click listener from the same view.
     */
    private View view2131624125;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.mMultipleChoiceRecyclerView = finder.findRequiredViewAsType(source, R.id.multiple_choice_recycler_view, "field 'mMultipleChoiceRecyclerView'", RecyclerView.class);
      View view;
      view = finder.findRequiredView(source, R.id.apply_changes, "field 'mApplyChanges' and method 'onClick'");
      target.mApplyChanges = (RelativeLayout) finder.castView(view, R.id.apply_changes, "field 'mApplyChanges'");
      view2131624125 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind call fails here, because the first one clears target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mMultipleChoiceRecyclerView = null;
      target.mApplyChanges = null;

      // Dropping the listener removes the view's reference to the activity.
      view2131624125.setOnClickListener(null);
      view2131624125 = null;

      this.target = null;
    }
  }
}
