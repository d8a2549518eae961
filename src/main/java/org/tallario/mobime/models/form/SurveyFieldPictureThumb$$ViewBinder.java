/*
 * Binds the four thumbnail views to the public fields of a SurveyFieldPictureThumb and clears them
 * again. bind looks up each view by id in the source and casts it to the expected type, failing
 * when one is absent or of another type. The returned unbinder nulls the same four fields.
 */
package org.tallario.mobime.models.form;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class SurveyFieldPictureThumb$$ViewBinder<T extends SurveyFieldPictureThumb> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SurveyFieldPictureThumb> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The quoted string names the field in the error raised when the view is absent or of
      // another type.
      target.mPictureContainer = finder.findRequiredViewAsType(source, R.id.survey_field_picture_thumb_container, "field 'mPictureContainer'", RelativeLayout.class);
      target.mAddPhotoContainer = finder.findRequiredViewAsType(source, R.id.survey_field_picture_thumb_add_photo_container, "field 'mAddPhotoContainer'", LinearLayout.class);
      target.mAddPhotoLabel = finder.findRequiredViewAsType(source, R.id.survey_field_picture_thumb_add_photo_label, "field 'mAddPhotoLabel'", SmartTextView.class);
      target.mThumbnail = finder.findRequiredViewAsType(source, R.id.survey_field_picture_thumb_image, "field 'mThumbnail'", ImageView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind call throws instead of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPictureContainer = null;
      target.mAddPhotoContainer = null;
      target.mAddPhotoLabel = null;
      target.mThumbnail = null;

      // Clearing target marks the bindings as released for the check above.
      this.target = null;
    }
  }
}
