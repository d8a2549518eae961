/*
 * Presents a multiple-choice question as a tappable row that opens a separate choice screen and
 * shows the chosen labels. A tap starts that screen for a result under a fresh random request
 * code, passing the labels now shown. getContentView registers a result listener on the host
 * context; if the host does not implement OnActivityResult, no answers arrive. The listener
 * ignores other request codes, copies the returned labels into the row and the returned ids into
 * the field value, and submits mandatory fields. The labels live only in the view, while the value
 * holds the ids.
 */
package org.tallario.mobime.models.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.tallario.mobime.R;
import org.tallario.mobime.interfaces.OnActivityResult;
import org.tallario.mobime.views.actions.ActionFormActivity;
import org.tallario.mobime.views.actions.MultipleChoiceActivity;
import org.tallario.mobime.views.widgets.SmartTextView;

public class SurveyFieldMultiSelect extends SurveyField implements Parcelable, View.OnClickListener {
    public static final String TYPE = "multi_select_list";
    /**
     * Intent extra keys shared with the choice screen: labels are sent out on a tap, and both
     * labels and ids are read back from the result.
     */
    public static final String SELECTED_CHOICE_LABELS = "SELECTED_CHOICE_LABELS";
    public static final String SELECTED_CHOICE_IDS = "SELECTED_CHOICE_IDS";

    /**
     * Stays -1 until the first tap; the random codes are never negative, so no result can match
     * before then.
     */
    private int mMultiSelectRequest = -1;
    private SmartTextView mSurveyFieldValue;
    @JsonIgnore
    private Context mContext;

    public SurveyFieldMultiSelect() {
    }

    public SurveyFieldMultiSelect(Parcel in) {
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

    public static final Parcelable.Creator<SurveyFieldMultiSelect> CREATOR = new Parcelable.Creator<SurveyFieldMultiSelect>() {
        @Override
        public SurveyFieldMultiSelect createFromParcel(Parcel in) {
            return new SurveyFieldMultiSelect(in);
        }

        @Override
        public SurveyFieldMultiSelect[] newArray(int size) {
            return new SurveyFieldMultiSelect[size];
        }
    };

    @Override
    public View getContentView(Context c) {
        mContext = c;
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.survey_form_field_multi_select, null);

        SmartTextView title = (SmartTextView) view.findViewById(R.id.title);
        title.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        mSurveyFieldValue = (SmartTextView) view.findViewById(R.id.survey_field_multi_select_value);
        mSurveyFieldValue.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        title.setText(getName(c));
        view.setOnClickListener(this);

        setOnChoiceResult(mContext);

        return view;
    }

    @Override
    public boolean hasValue() {
        // Reads the label text shown in the row rather than the stored ids, so it depends on
        // getContentView having run.
        return !mSurveyFieldValue.getText().equals("");
    }

    @Override
    public void onClick(View v) {
        Intent multipleChoice = new Intent(mContext, MultipleChoiceActivity.class);
        // Sends the labels currently shown so the choice screen receives the existing selection.
        multipleChoice.putExtra(SELECTED_CHOICE_LABELS, mSurveyFieldValue.getText().toString());
        // A new code per tap: Math.random() in [0,1) scaled by 32767 gives 0 to 32766, e.g. 0.5
        // gives 16383. The host must be an ActionFormActivity, since the context is cast to it to
        // start the screen.
        mMultiSelectRequest = (int)(Math.random()*Short.MAX_VALUE);
        ((ActionFormActivity)mContext).startActivityForResult(multipleChoice, mMultiSelectRequest);

    }


    @JsonIgnore
    protected void setOnChoiceResult(final Context context) {
        if (context instanceof OnActivityResult) {
            ((OnActivityResult) context).setOnActivityResultListener(new OnActivityResult.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Every result of the host reaches every listener; only this field's own counts.
                    if (requestCode != mMultiSelectRequest) return;
                    String selectedChoiceLabels;
                    String selectedChoiceIds = getValue();
                    if(resultCode == Activity.RESULT_OK) {
                        selectedChoiceLabels = data.getStringExtra(SELECTED_CHOICE_LABELS);
                        mSurveyFieldValue.setText(selectedChoiceLabels);
                        selectedChoiceIds = data.getStringExtra(SELECTED_CHOICE_IDS);
                    }
                    // A result that is not OK keeps the stored value, as it keeps the labels.
                    setValue(selectedChoiceIds);

                    if(isMandatory()) {
                        mOnSubmitListener.onSurveyFieldSubmit(SurveyFieldMultiSelect.this);
                    }
                }
            });
        }
    }

    /**
     * Copies the field by writing it into a fresh parcel and reading it back through CREATOR, so
     * the copy is built by the parcel constructor and holds only what writeToParcel saved. Its
     * view reference starts unset and its request code starts at -1.
     */
    public Parcelable cloneField() {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(this, 0);
            // Rewinds to the start; otherwise the read would begin after the data just written.
            parcel.setDataPosition(0);

            return parcel.readParcelable(getClass().getClassLoader());
        } finally {
            if (parcel != null) {
                // Runs in finally so the parcel goes back to the pool even when writing or reading
                // throws.
                parcel.recycle();
            }
        }
    }
}
