/*
 * Defines a toolbar action that sends the operation "dock_start_charge" as a remote request, but
 * only after a confirmation dialog. Overriding getIntgrId fixes the request's function to that
 * constant, whatever the JSON gave. It adds a disabled look to both the icon and the title and
 * supplies start-charge loading, success and error texts. It parcels through the base constructor
 * and writeToParcel, and CREATOR rebuilds it when it is passed through an Intent.
 */
package org.tallario.mobime.models.actions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import org.tallario.mobime.R;

public class BikeChargeStart extends Action {

    /**
     * Used both as the JSON subtype name in Action and as the operation sent to the server.
     */
    public static final String ACTION = "dock_start_charge";

    public BikeChargeStart() {
    }

    public BikeChargeStart(Parcel in) {
        super(in);
    }

    @Override
    public boolean isRequest() {
        return true;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public String getIntgrId() {
        return ACTION;
    }

    @Override
    public int getIcon() {
        return R.drawable.toolbar_charge;
    }

    @Override
    public int getIconSelected() {
        return R.drawable.toolbar_charge_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(Context context) {
        final StateListDrawable iconStateListSelector = super.getIconStateListSelector(context);
        // The disabled entry comes after two entries that require the enabled state, so it matches
        // only when the button is disabled.
        iconStateListSelector.addState(new int[] {-android.R.attr.state_enabled},
                ContextCompat.getDrawable(context, R.drawable.toolbar_charge_disabled));
        return iconStateListSelector;
    }

    @Override
    public int getTitleResource() {
        return R.string.action_start_bike_charge;
    }

    @Override
    public ColorStateList getTitleStateListSelector(Context context) {
        // The first matching entry wins, so a disabled button shows the cancelled color even when
        // pressed. An enabled button then falls to the pressed color or the normal color.
        final int[][] states = {
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {-android.R.attr.state_pressed}
        };

        final int[] colors = {
                ContextCompat.getColor(context, R.color.usage_status_cancelled),
                ContextCompat.getColor(context, R.color.color_toolbar_text_pressed),
                ContextCompat.getColor(context, R.color.color_toolbar_text_normal)
        };

        return new ColorStateList(states, colors);
    }

    @Override
    public boolean hasConfirmation() {
        return true;
    }

    @Override
    public int getLoadingMessage() {
        // executeAction passes this resource to the context's Loader while the request runs.
        return R.string.action_start_bike_charging_message;
    }

    @Override
    public int getBackgroundStateListSelector(Context context){
        return super.getBackgroundStateListSelector(context);
    }


    @Override
    public int getSuccessMessage() {
        return R.string.action_start_bike_charge_success;
    }

    @Override
    public int getErrorMessage() {
        return R.string.action_start_bike_charge_error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field, and Parcel.readParcelable and Intent extras use it to
     * rebuild this type.
     */
    public static final Parcelable.Creator<BikeChargeStart> CREATOR = new Parcelable.Creator<BikeChargeStart>() {
        @Override
        public BikeChargeStart createFromParcel(Parcel in) {
            return new BikeChargeStart(in);
        }

        @Override
        public BikeChargeStart[] newArray(int size) {
            return new BikeChargeStart[size];
        }
    };
}
