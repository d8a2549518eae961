/*
 * Shows a multi-line text question and keeps its trimmed text in the inherited field value.
 * getContentView fills the edit box from the stored value and registers this object as its text
 * watcher. Each edit stores the trimmed text at once and restarts a half-second timer. Only when
 * typing pauses that long does the field notify the submit listener, on the main thread, so a
 * burst of keystrokes yields one submission.
 */
package org.tallario.mobime.models.form;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartEditText;
import org.tallario.mobime.views.widgets.SmartTextView;

public class SurveyFieldLongText extends SurveyField implements Parcelable, TextWatcher {
    public static final String TYPE = "longtext";
    /**
     * 1000/2 gives 500 ms of quiet typing before a submission fires.
     */
    private final long DELAY = 1000/2; // milliseconds
    /**
     * Holds the pending submission; it is replaced on every edit so only the latest schedule
     * survives.
     */
    private Timer timer;

    @JsonIgnore
    SmartEditText smartEditText;

    public SurveyFieldLongText() {

    }

    public SurveyFieldLongText(Parcel in) {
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

    public static final Parcelable.Creator<SurveyFieldLongText> CREATOR = new Parcelable.Creator<SurveyFieldLongText>() {
        @Override
        public SurveyFieldLongText createFromParcel(Parcel in) {
            return new SurveyFieldLongText(in);
        }

        @Override
        public SurveyFieldLongText[] newArray(int size) {
            return new SurveyFieldLongText[size];
        }
    };

    @Override
    public View getContentView(Context c) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.survey_form_field_longtext, null);

        SmartTextView title = (SmartTextView) view.findViewById(R.id.title);
        title.setText(getName(c));
        title.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        smartEditText = (SmartEditText) view.findViewById(R.id.text_field);
        smartEditText.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/Roboto/Roboto-Regular.ttf"));
        // The text is set before the watcher is added, so restoring a stored answer does not
        // trigger a store or a submission.
        smartEditText.setText(getValue());
        smartEditText.addTextChangedListener(this);

        return view;
    }

    @Override
    public boolean hasValue() {
        return !StringUtils.isEmpty(getValue());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Surrounding whitespace is dropped, so "  hi " is stored as "hi" and whitespace-only
        // input becomes "", which hasValue treats as no answer.
        setValue(s.toString().trim());
        // Cancelling discards the previous timer's unrun task, so typing "abc" within 500 ms
        // submits once, about 500 ms after the "c".
        if (timer != null) timer.cancel();
        timer = new Timer();
        // The task runs on the Timer's own background thread, not the UI thread.
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Posted from the Timer's thread to the UI thread, regardless of isMandatory.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mOnSubmitListener.onSurveyFieldSubmit(SurveyFieldLongText.this);
                            }
                        });
                    }
                },
                DELAY
        );
    }
}
