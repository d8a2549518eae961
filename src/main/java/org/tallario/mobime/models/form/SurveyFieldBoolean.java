/*
 * Renders a survey question as a pair of yes/no buttons and stores the answer as the string "1" or
 * "0" in the inherited field value. getContentView inflates the layout, keeps both buttons and the
 * context in fields, and paints the buttons from the current value, so a field that already holds
 * an answer shows it. A click writes the value, repaints both buttons, and notifies the submit
 * listener for mandatory fields. The buttons and context are excluded from JSON, and only the
 * superclass state travels through the parcel.
 */
package org.tallario.mobime.models.form;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class SurveyFieldBoolean extends SurveyField implements Parcelable, View.OnClickListener {
    public static final String TYPE = "boolean";

    @JsonIgnore
    private Button mYesButton, mNoButton;
    @JsonIgnore
    private Context context;

    public SurveyFieldBoolean() {

    }

    public SurveyFieldBoolean(Parcel in) {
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

    public static final Parcelable.Creator<SurveyFieldBoolean> CREATOR = new Parcelable.Creator<SurveyFieldBoolean>() {
        @Override
        public SurveyFieldBoolean createFromParcel(Parcel in) {
            return new SurveyFieldBoolean(in);
        }

        @Override
        public SurveyFieldBoolean[] newArray(int size) {
            return new SurveyFieldBoolean[size];
        }
    };

    @Override
    public boolean hasValue() {
        // Any non-empty value counts, so "0" answers the question as much as "1"; a null or ""
        // value leaves it unanswered.
        return !StringUtils.isEmpty(getValue());
    }

    @Override
    public View getContentView(Context c) {
        context = c;
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.survey_form_field_boolean, null);
        mNoButton = (Button) view.findViewById(R.id.no_button);
        mNoButton.setOnClickListener(this);
        mYesButton = (Button) view.findViewById(R.id.yes_button);
        mYesButton.setOnClickListener(this);
        SmartTextView title = (SmartTextView) view.findViewById(R.id.title);
        title.setText(getName(c));
        title.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        // Applies a value that was set before the view existed; with no value, both buttons keep
        // the look the layout gives them.
        changeButtonStates();
        return view;
    }

    private void toggleButton(Context c, Button button, boolean isActive) {
        if (isActive) {
            // toggle active appearance
            button.setBackgroundResource(R.drawable.survey_button_pressed);
            button.setTextColor(ContextCompat.getColor(c, R.color.color_3));
        } else {
            // toggle inactive appearance
            button.setBackgroundResource(R.drawable.survey_button);
            button.setTextColor(ContextCompat.getColor(c, R.color.color_2));
        }
    }

    @Override
    public void onClick(View v) {
        // A click on any other view leaves the value unchanged but still repaints and, for a
        // mandatory field, still submits.
        switch (v.getId()) {
            case R.id.yes_button:
                setValue("1");
                break;
            case R.id.no_button:
                setValue("0");
                break;
        }

        changeButtonStates();

        if(isMandatory()) {
            mOnSubmitListener.onSurveyFieldSubmit(SurveyFieldBoolean.this);
        }
    }

    private void changeButtonStates() {
        if (!StringUtils.isEmpty(getValue())) {
            // Only "0" selects No; any other non-empty value, such as "1", selects Yes.
            if (getValue().equals("0")) {
                toggleButton(context, mNoButton, true);
                toggleButton(context, mYesButton, false);
            } else {
                toggleButton(context, mNoButton, false);
                toggleButton(context, mYesButton, true);
            }
        }
    }
}
