/*
 * A remote, confirmed resume action, the counterpart of Pause. It provides only the id, resume
 * icons, titles and messages. Execution and parcelling are left to Action, with no extra fields.
 */
package org.tallario.mobime.models.actions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import org.tallario.mobime.R;

public class Resume extends Action implements Parcelable {

    public static final String ACTION="resume";

    /**
     * Rebuilds a Resume from a Parcel through the constructor that reads only Action's fields.
     */
    public static final Parcelable.Creator<Resume> CREATOR=
            new Parcelable.Creator<Resume>() {

                @Override
                public Resume createFromParcel(Parcel source) {
                    return new Resume(source);
                }
                @Override
                public Resume[] newArray(int size) {
                    return new Resume[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    public Resume(){
        super();
    }

    public Resume(Parcel in){
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No fields of its own are written. This matches the Parcel constructor.
        super.writeToParcel(dest,flags);
    }

    @Override
    public String getIntgrId() {
        return Resume.ACTION;
    }

    /**
     * Remote, the same as Pause.
     */
    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public int getIcon() {
        return R.drawable.toolbar_resume;
    }

    @Override
    public int getIconSelected() {
        return R.drawable.toolbar_resume_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(Context context) {
        return super.getIconStateListSelector(context);
    }

    @Override
    public int getLoadingMessage() {
        return R.string.action_resume_message;
    }

    @Override
    public int getTitleResource() {
        return R.string.action_resume;
    }

    @Override
    public ColorStateList getTitleStateListSelector(Context context) {
        return super.getTitleStateListSelector(context);
    }

    @Override
    public int getBackgroundStateListSelector(Context context) {
        return super.getBackgroundStateListSelector(context);
    }

    @Override
    public int getSuccessMessage() {
        return R.string.action_resume_success;
    }

    @Override
    public int getErrorMessage() {
        return R.string.action_resume_error;
    }

    @Override
    public boolean hasConfirmation() {
        return true;
    }

}
