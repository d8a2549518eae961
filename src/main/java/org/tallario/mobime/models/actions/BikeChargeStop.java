/*
 * Defines a toolbar action that sends the operation "dock_stop_charge" as a remote request, but
 * only after a confirmation dialog. It mirrors BikeChargeStart and shares its charge icons and
 * disabled look, but uses stop-charge title, loading, success and error texts. Because getIntgrId
 * returns the constant, the operation name sent never depends on the JSON. It parcels through the
 * base class, and CREATOR rebuilds it when it is passed through an Intent.
 */
package org.tallario.mobime.models.actions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import org.tallario.mobime.R;

public class BikeChargeStop extends Action {

    /**
     * Serves both as the JSON subtype name in Action and as the operation sent in the request.
     */
    public static final String ACTION = "dock_stop_charge";

    public BikeChargeStop() {
    }

    public BikeChargeStop(Parcel in) {
        super(in);
    }

    @Override
    public boolean isRequest() {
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
        // Added after the two enabled-only entries, so this drawable shows only while the button
        // is disabled.
        iconStateListSelector.addState(new int[] {-android.R.attr.state_enabled},
                ContextCompat.getDrawable(context, R.drawable.toolbar_charge_disabled));
        return iconStateListSelector;
    }

    @Override
    public int getTitleResource() {
        return R.string.action_stop_bike_charge;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public ColorStateList getTitleStateListSelector(Context context) {
        // Entries are matched in order: disabled first, using the cancelled color, then pressed,
        // then not pressed.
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
    public int getBackgroundStateListSelector(Context context) {
        return super.getBackgroundStateListSelector(context);
    }

    @Override
    public int getLoadingMessage() {
        // Shown by the context's Loader while the stop request is in progress.
        return R.string.action_stop_bike_charging_message;
    }

    @Override
    public int getSuccessMessage() {
        return R.string.action_stop_bike_charge_success;
    }

    @Override
    public int getErrorMessage() {
        return R.string.action_stop_bike_charge_error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field for rebuilding a BikeChargeStop from a Parcel or an Intent
     * extra.
     */
    public static final Parcelable.Creator<BikeChargeStop> CREATOR = new Parcelable.Creator<BikeChargeStop>() {
        @Override
        public BikeChargeStop createFromParcel(Parcel in) {
            return new BikeChargeStop(in);
        }

        @Override
        public BikeChargeStop[] newArray(int size) {
            return new BikeChargeStop[size];
        }
    };
}
