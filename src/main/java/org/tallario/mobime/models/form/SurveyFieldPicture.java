/*
 * Shows a photo question whose answer is captured by child thumbnail views. getContentView sets
 * the title and adds numPictures thumbnails to a container, each built with a back-reference to
 * this field, and keeps them in thumbs. A thumbnail stores the captured photo as a Base64 string
 * in this field's value, which hasValue then reports as answered. numPictures is the only extra
 * state written to the parcel.
 */
package org.tallario.mobime.models.form;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class SurveyFieldPicture extends SurveyField implements Parcelable {
    public static final String TYPE = "image";

    public SurveyFieldPicture() {

    }

    @JsonIgnore
    public ArrayList<SurveyFieldPictureThumb> thumbs = new ArrayList<>();

    //this should always be 1. We do not allow multiple images to be captured within the same field
    @JsonIgnore
    private int numPictures = 1;


    protected SurveyFieldPicture(Parcel in) {
        super(in);
        // Reads numPictures after the superclass state, matching the order in which writeToParcel
        // writes it.
        numPictures = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super.writeToParcel so the parcel constructor reads the fields in the
        // same order.
        dest.writeInt(numPictures);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SurveyFieldPicture> CREATOR = new Creator<SurveyFieldPicture>() {
        @Override
        public SurveyFieldPicture createFromParcel(Parcel in) {
            return new SurveyFieldPicture(in);
        }

        @Override
        public SurveyFieldPicture[] newArray(int size) {
            return new SurveyFieldPicture[size];
        }
    };

    @Override
    public View getContentView(Context c) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.survey_form_field_picture, null);

        SmartTextView title = (SmartTextView) contentView.findViewById(R.id.action_form_survey_field_picture_title);
        LinearLayout thumbsContainer = (LinearLayout) contentView.findViewById(R.id.action_form_survey_field_thumbs_container);

        title.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        title.setText(getName(c));

        for(int i = 0; i < numPictures; i++) {
            SurveyFieldPictureThumb thumb = new SurveyFieldPictureThumb(c, this);
            View thumbContentView = thumb.getContentView();
            thumbsContainer.addView(thumbContentView);
            // An inflated root with no parent has no layout params until addView gives it the
            // container's defaults, which is why the margins are applied after adding. setMargins
            // takes pixels, so each thumbnail gets 8 px on the left and right.
            LinearLayout.LayoutParams marginLayoutParams = (LinearLayout.LayoutParams) thumbContentView.getLayoutParams();
            marginLayoutParams.setMargins(8, 0, 8, 0);
            thumbContentView.setLayoutParams(marginLayoutParams);
            thumbs.add(thumb);
        }

        return contentView;
    }

    @Override
    public boolean hasValue() {
        return !StringUtils.isEmpty(getValue());
    }
}
