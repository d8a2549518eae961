/*
 * Shows a rating-bar question and stores the chosen star count as a whole-number string in the
 * field value, with "" meaning no rating. getContentView wires the bar's change listener, which
 * truncates the rating, writes the value and submits mandatory fields. hasValue reports whether a
 * non-empty value is stored.
 */
package org.tallario.mobime.models.form;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class SurveyFieldRating extends SurveyField implements Parcelable {
    public static final String TYPE = "rating";
    /**
     * A rating that truncates to this is stored as "", which hasValue treats as unanswered.
     */
    public static final int EMPTY_RATING = 0;

    public SurveyFieldRating() {

    }

    public SurveyFieldRating(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SurveyFieldRating> CREATOR = new Parcelable.Creator<SurveyFieldRating>() {
        @Override
        public SurveyFieldRating createFromParcel(Parcel in) {
            return new SurveyFieldRating(in);
        }

        @Override
        public SurveyFieldRating[] newArray(int size) {
            return new SurveyFieldRating[size];
        }
    };

    @Override
    public View getContentView(Context c) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.survey_form_field_rating, null);

        SmartTextView title = (SmartTextView) view.findViewById(R.id.title);
        title.setText(getName(c));
        title.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);

        // Every field stores its rating, mandatory or not.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates toward zero, so 0.5 becomes 0 and clears the value, while 3.5
                // is stored as "3".
                if ((int)rating == EMPTY_RATING) {
                    setValue("");
                } else {
                    setValue(String.valueOf((int)rating));
                }
                // Mandatory fields submit on every change, whether made by the user or set in code.
                if(isMandatory()) {
                    mOnSubmitListener.onSurveyFieldSubmit(SurveyFieldRating.this);
                }
            }
        });
        return view;
    }

    @Override
    public boolean hasValue() {
        return !StringUtils.isEmpty(getValue());
    }
}
