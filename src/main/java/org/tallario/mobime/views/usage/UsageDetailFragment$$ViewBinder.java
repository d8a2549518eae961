/*
 * Butter Knife view binder for UsageDetailFragment. Its InnerUnbinder constructor looks up the two
 * start and two finish text views by resource id in the source and stores them in the fragment's
 * fields. Its unbind method clears those fields and its own target, so it works once.
 */
package org.tallario.mobime.views.usage;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class UsageDetailFragment$$ViewBinder<T extends UsageDetailFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends UsageDetailFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // A required lookup throws when the id is absent or the view is not a SmartTextView, instead
      // of leaving the field null.
      target.usageStartedLabel = finder.findRequiredViewAsType(source, R.id.textview_usage_started_label, "field 'usageStartedLabel'", SmartTextView.class);
      target.usageStarted = finder.findRequiredViewAsType(source, R.id.textview_usage_started, "field 'usageStarted'", SmartTextView.class);
      target.usageFinishedLabel = finder.findRequiredViewAsType(source, R.id.textview_usage_finished_label, "field 'usageFinishedLabel'", SmartTextView.class);
      target.usageFinished = finder.findRequiredViewAsType(source, R.id.textview_usage_finished, "field 'usageFinished'", SmartTextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.usageStartedLabel = null;
      target.usageStarted = null;
      target.usageFinishedLabel = null;
      target.usageFinished = null;

      // With target cleared, a repeated unbind reaches the exception above.
      this.target = null;
    }
  }
}
