/*
 * A booking-cancel action that only configures the Action base class: its id, cancel icons, titles
 * and messages. It marks itself as a booking. It overrides neither hasConfirmation nor isRemote,
 * so both come from Action. Execution and parcelling are Action's, with no extra fields.
 */
package org.tallario.mobime.models.actions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import org.tallario.mobime.R;

public class BookingStop extends Action implements Parcelable {

    public static final String ACTION="bookingStop";

    /**
     * Rebuilds a BookingStop from a Parcel via the constructor that reads only Action's fields.
     */
    public static final Parcelable.Creator<BookingStop> CREATOR=
            new Parcelable.Creator<BookingStop>() {

                @Override
                public BookingStop createFromParcel(Parcel source) {
                    return new BookingStop(source);
                }
                @Override
                public BookingStop[] newArray(int size) {
                    return new BookingStop[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    public BookingStop(){
        super();
    }

    public BookingStop(Parcel in){
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No fields of its own are written. This matches the Parcel constructor.
        super.writeToParcel(dest,flags);
    }

    @Override
    public String getIntgrId() {
        return BookingStop.ACTION;
    }

    /**
     * Marked as a booking, the same as BookingStart.
     */
    @Override
    public boolean isBooking() {
        return true;
    }

    @Override
    public int getIcon() {
        return R.drawable.toolbar_cancel;
    }

    @Override
    public int getIconSelected() {
        return R.drawable.toolbar_cancel_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(Context context) {
        return super.getIconStateListSelector(context);
    }

    @Override
    public int getTitleResource() {
        return R.string.action_cancel_booking;
    }

    @Override
    public int getLoadingMessage() {
        return R.string.action_cancel_message;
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
        return R.string.action_cancel_booking_success;
    }

    @Override
    public int getErrorMessage() {
        return R.string.action_cancel_booking_error;
    }

}
