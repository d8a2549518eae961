/*
 * A remote check-in action that needs user confirmation. It supplies the check-in's id, icons and
 * message resources to the Action base class. On execute, it first runs checkStartConditions. If
 * that passes, it either shows the CHECKIN action form or, once that form is submitted or when
 * none exists, hands off to the base class's executeAction. It writes no extra fields to a Parcel,
 * so saving and restoring it keeps only what Action itself stores.
 */
package org.tallario.mobime.models.actions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import org.tallario.mobime.R;

public class BookingCheckin extends Action implements Parcelable {

    /**
     * Key that getIntgrId returns to identify this action.
     */
    public static final String ACTION="bookingCheckin";
    /**
     * Form type checked by hasActionForm and passed to showActionForm. Checkout uses its own
     * "CHECKOUT" type.
     */
    public static final String ACTION_FORM_TYPE= "CHECKIN";
    /**
     * Request code for the check-in form. It is 0 here and 1 in Checkout.
     */
    public static final int REQUEST_CODE = 0;

    /**
     * Rebuilds instances through the Parcel constructor, which reads only the fields Action wrote.
     */
    public static final Parcelable.Creator<BookingCheckin> CREATOR=
            new Parcelable.Creator<BookingCheckin>() {

                @Override
                public BookingCheckin createFromParcel(Parcel source) {
                    return new BookingCheckin(source);
                }
                @Override
                public BookingCheckin[] newArray(int size) {
                    return new BookingCheckin[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    public BookingCheckin(){
        super();
    }

    public BookingCheckin(Parcel in){
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing beyond the superclass state is written, which matches the Parcel constructor
        // reading nothing extra. Any field added here must be read back there in the same order.
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getIntgrId() {
        return BookingCheckin.ACTION;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public int getIcon() {
        return R.drawable.toolbar_start;
    }

    @Override
    public int getIconSelected() {
        return R.drawable.toolbar_start_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(Context context) {
        return super.getIconStateListSelector(context);
    }

    @Override
    public int getLoadingMessage() {
        return R.string.action_start_message;
    }

    @Override
    public int getTitleResource() {
        return R.string.action_start_usage;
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
        return R.string.action_start_usage_success;
    }

    @Override
    public int getErrorMessage() {
        return R.string.action_start_usage_error;
    }

    @Override
    public boolean hasConfirmation() {
        return true;
    }


    @Override
    protected void executeAction(Context context) {

        // When the conditions fail, nothing runs at all: no form and no base execution.
        if (checkStartConditions(context)) {
            // The form comes first. The base action runs only after the form is submitted, or
            // straight away if there is no CHECKIN form.
            if (hasActionForm(ACTION_FORM_TYPE) && !isActionFormSubmitted()) {
                showActionForm(context, ACTION_FORM_TYPE, REQUEST_CODE);
            } else {
                super.executeAction(context);
            }
        }
    }

    /**
     * Always true here. It is the gate that executeAction checks before doing anything.
     */
    public boolean checkStartConditions(Context context) {
        return true;
    }
}
