/*
 * Binds the activity's actions toolbar when the activity is bound, and releases it on unbind. bind
 * creates an InnerUnbinder, whose constructor assigns the looked-up view to the target's field;
 * unbind clears that field and the stored target.
 */
package org.tallario.mobime.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.ActionsToolbar;

public class AssetSelectionActivity$$ViewBinder<T extends AssetSelectionActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends AssetSelectionActivity> implements Unbinder {
        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // The view is required, so a layout without R.id.actions_toolbar makes the lookup fail
            // here instead of leaving the field null.
            target.mActionsToolbar = finder.findRequiredViewAsType(source, R.id.actions_toolbar, "field 'mActionsToolbar'", ActionsToolbar.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran, so a second call throws instead of passing
            // silently.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mActionsToolbar = null;

            this.target = null;
        }
    }
}
