/*
 * A remote, confirmed pause action that only configures Action: its id, pause icons, titles and
 * messages. Execution is left to Action, and parcelling adds no fields.
 */
package org.tallario.mobime.models.actions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import org.tallario.mobime.R;

public class Pause extends Action implements Parcelable {

    public static final String ACTION="pause";

    /**
     * Rebuilds a Pause from a Parcel via the constructor that reads only Action's fields.
     */
    public static final Parcelable.Creator<Pause> CREATOR=
            new Parcelable.Creator<Pause>() {

                @Override
                public Pause createFromParcel(Parcel source) {
                    return new Pause(source);
                }
                @Override
                public Pause[] newArray(int size) {
                    return new Pause[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    public Pause(){
        super();
    }

    public Pause(Parcel in){
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing of its own, which matches the Parcel constructor. Any new field must be
        // added to both.
        super.writeToParcel(dest,flags);
    }

    @Override
    public String getIntgrId() {
        return Pause.ACTION;
    }

    @Override
    public int getIcon() {
        return R.drawable.toolbar_pause;
    }

    @Override
    public int getIconSelected() {
        return R.drawable.toolbar_pause_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(Context context) {
        return super.getIconStateListSelector(context);
    }

    /**
     * Remote, like Resume, BookingCheckin and Checkout.
     */
    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public int getTitleResource() {
        return R.string.action_pause;
    }

    @Override
    public int getLoadingMessage() {
        return R.string.action_pause_message;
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
        return R.string.action_pause_success;
    }

    @Override
    public int getErrorMessage() {
        return R.string.action_pause_error;
    }

    @Override
    public boolean hasConfirmation() {
        return true;
    }

}
