/*
 * Builds a survey form field that holds free text: getContentView inflates the layout, shows the
 * field name and current value, and registers this object as the edit box's text watcher. Every
 * edit stores the trimmed text as the field's value at once. The submit listener is told only
 * after typing has paused for DELAY. The debounce Timer and the edit view are the state shared
 * between the view setup and the watcher callbacks, and parcelling carries only the parent's
 * fields.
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
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartEditText;
import org.tallario.mobime.views.widgets.SmartTextView;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveyFieldText extends SurveyField implements Parcelable, TextWatcher {

    /**
     * Espera antes de lanzar la notificación de submit sobre el change del campo.
     */
    private final long DELAY = 500; // milliseconds

    /**
     * Holds the pending debounce task; each edit cancels it and replaces it with a new one.
     */
    private Timer timer;

    public static final String TYPE = "text";


    @JsonIgnore
    SmartEditText smartEditText;

    public SurveyFieldText() {}


    public SurveyFieldText(Parcel in) {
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


    public static final Parcelable.Creator<SurveyFieldText> CREATOR = new Parcelable.Creator<SurveyFieldText>() {
        @Override
        public SurveyFieldText createFromParcel(Parcel in) {
            return new SurveyFieldText(in);
        }

        @Override
        public SurveyFieldText[] newArray(int size) {
            return new SurveyFieldText[size];
        }
    };


    @Override
    public View getContentView(Context context) {

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.survey_form_field_text, null);

        SmartTextView title = (SmartTextView) view.findViewById(R.id.title);
        title.setText(getName(context));
        title.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        smartEditText = (SmartEditText) view.findViewById(R.id.text_field);
        smartEditText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto/Roboto-Regular.ttf"));
        // The initial value is set before the watcher is added below, so filling in a stored value
        // does not fire a submit.
        smartEditText.setText(getValue());

        smartEditText.addTextChangedListener(this);

        return view;
    }


    @Override
    public boolean hasValue() {
        // False for null or empty. Text made only of spaces is stored as empty by
        // afterTextChanged, so it also counts as no value.
        return !StringUtils.isEmpty(getValue());
    }



    // region implementación de TextWatcher para manejar el evento de change del editText

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}


    @Override
    public void afterTextChanged(Editable s) {
        // For example, typing "  abc " stores "abc". The value is updated on every change, apart
        // from the delayed notification.
        setValue(s.toString().trim());

        if (timer != null) timer.cancel();
        timer = new Timer();
        // The task runs on the Timer's thread; the listener touches views, so it is posted to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mOnSubmitListener.onSurveyFieldSubmit(SurveyFieldText.this);
                    }
                });
            }
        }, DELAY);
    }

    // endregion
}
