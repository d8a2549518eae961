/*
 * Binds the nine view fields of ActionFormActivity to views found by resource id in a source, and
 * clears them again. bind hands the work to InnerUnbinder, whose constructor does every lookup
 * through the Finder and keeps the target so that unbind can null the same fields later. The
 * lookups are required ones, so the layout must hold each id with a view of the stated type. One
 * binding can be cleared only once, because a second unbind finds the target gone and throws.
 */
package org.tallario.mobime.views.actions;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class ActionFormActivity$$ViewBinder<T extends ActionFormActivity> implements ViewBinder<T> {
	@Override
	public Unbinder bind(final Finder finder, final T target, Object source) {
		// Each call builds a fresh unbinder, and that object is the only handle for clearing this
		// binding.
		return new InnerUnbinder<>(target, finder, source);
	}

	protected static class InnerUnbinder<T extends ActionFormActivity> implements Unbinder {
		protected T target;

		protected InnerUnbinder(T target, Finder finder, Object source) {
			this.target = target;

			// The quoted field name goes into the error raised when the id is missing or the view
			// has another type.
			target.mActionFormChecklistContainer = finder
					.findRequiredViewAsType(source, R.id.action_form_checklist_container,
							"field 'mActionFormChecklistContainer'", LinearLayout.class);
			target.mActionFormSurveyContainer = finder
					.findRequiredViewAsType(source, R.id.action_form_survey_container,
							"field 'mActionFormSurveyContainer'", LinearLayout.class);
			target.mActionFormChecklist = finder
					.findRequiredViewAsType(source, R.id.action_form_checklist,
							"field 'mActionFormChecklist'", RecyclerView.class);
			target.mActionFormSurvey = finder
					.findRequiredViewAsType(source, R.id.action_form_survey,
							"field 'mActionFormSurvey'", LinearLayout.class);
			target.mActionFormChecklistTitle = finder
					.findRequiredViewAsType(source, R.id.action_form_checklist_title,
							"field 'mActionFormChecklistTitle'", SmartTextView.class);
			target.mActionFormSurveyTitle = finder
					.findRequiredViewAsType(source, R.id.action_form_survey_title,
							"field 'mActionFormSurveyTitle'", SmartTextView.class);
			target.mActionFormChecklistSubtitle = finder
					.findRequiredViewAsType(source, R.id.action_form_checklist_subtitle,
							"field 'mActionFormChecklistSubtitle'", SmartTextView.class);
			target.mActionFormSubmitButtonLabel = finder
					.findRequiredViewAsType(source, R.id.action_form_submit_button_label,
							"field 'mActionFormSubmitButtonLabel'", SmartTextView.class);
			target.mActionFormSubmitButton = finder
					.findRequiredViewAsType(source, R.id.action_form_submit_button,
							"field 'mActionFormSubmitButton'", LinearLayout.class);
		}

		@Override
		public void unbind() {
			T target = this.target;
			// A null target marks a binding that was already cleared, so a repeated unbind fails
			// loudly instead of doing nothing.
			if (target == null) {
				throw new IllegalStateException("Bindings already cleared.");
			}

			target.mActionFormChecklistContainer = null;
			target.mActionFormSurveyContainer = null;
			target.mActionFormChecklist = null;
			target.mActionFormSurvey = null;
			target.mActionFormChecklistTitle = null;
			target.mActionFormSurveyTitle = null;
			target.mActionFormChecklistSubtitle = null;
			target.mActionFormSubmitButtonLabel = null;
			target.mActionFormSubmitButton = null;

			// The reference is dropped last, which lets the check above catch a second call and
			// stops the unbinder from holding the activity.
			this.target = null;
		}
	}
}
