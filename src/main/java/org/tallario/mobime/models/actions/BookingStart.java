/*
 * A confirmed booking action. It defines the booking's id, icons and messages, and marks itself as
 * a booking. It uses Action's default execution and Action's parcel format, adding no fields of
 * its own. The one change in behaviour is that it reports the asset's transactionable asset
 * instead of the asset itself.
 */
package org.tallario.mobime.models.actions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Asset;

public class BookingStart extends Action implements Parcelable {

    public final static String ACTION = "bookingStart";

    /**
     * Recreates a BookingStart from a Parcel through the constructor that reads only Action's
     * fields.
     */
    public static final Parcelable.Creator<BookingStart> CREATOR=
            new Parcelable.Creator<BookingStart>() {

                @Override
                public BookingStart createFromParcel(Parcel source) {
                    return new BookingStart(source);
                }
                @Override
                public BookingStart[] newArray(int size) {
                    return new BookingStart[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    public BookingStart(){
        super();
    }

    public BookingStart(Parcel in){
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds nothing to the parcel. Writes and reads must stay in step with the Parcel
        // constructor.
        super.writeToParcel(dest,flags);
    }

    /**
     * Delegates to the asset's own getTransactionableAsset. It throws NullPointerException if the
     * inherited asset field has not been set.
     */
    @Override
    public Asset getTransactionableAsset() {
        return asset.getTransactionableAsset();
    }

    @Override
    public String getIntgrId() {
        return BookingStart.ACTION;
    }

    @Override
    public int getIcon() {
        return R.drawable.toolbar_book;
    }

    @Override
    public StateListDrawable getIconStateListSelector(Context context) {
        return super.getIconStateListSelector(context);
    }

    /**
     * Flags this action as a booking. BookingStop sets the same flag.
     */
    @Override
    public boolean isBooking() {
        return true;
    }

    @Override
    public int getIconSelected() {
        return R.drawable.toolbar_book_pressed;
    }

    @Override
    public ColorStateList getTitleStateListSelector(Context context) {
        return super.getTitleStateListSelector(context);
    }

    @Override
    public int getLoadingMessage() {
        return R.string.action_booking_message;
    }

    @Override
    public int getBackgroundStateListSelector(Context context) {
        return super.getBackgroundStateListSelector(context);
    }

    @Override
    public int getTitleResource() {
        return R.string.action_book;
    }

    @Override
    public int getSuccessMessage() {
        return R.string.action_book_success;
    }

    @Override
    public int getErrorMessage() {
        return R.string.action_book_error;
    }

    /**
     * Unlike BookingStop, this asks for confirmation before running.
     */
    @Override
    public boolean hasConfirmation() {
        return true;
    }

}
