/*
 * Models the ride toolbar action: when executed, it opens the asset selection screen to pick a
 * bike among the current asset's related assets, and the chosen result comes back to the launching
 * activity. The getters supply toolbar icons, title and colours, adding a disabled icon and colour
 * on top of the base selectors. Ride adds no fields of its own, so parcelling and unparcelling
 * rely entirely on Action.
 */
package org.tallario.mobime.models.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Bike;
import org.tallario.mobime.views.AssetSelectionActivity;
import org.tallario.mobime.views.asset.AssetActivity;

/**
 * <p>{@link Action} model for the 'ride' action, opening the bike selection screen.</p>
 */
public class Ride extends Action {

    // -----------------------------------------------------------------------------------------

    /**
     * <p>Creates an instance of this class.</p>
     */
    public Ride() {
    }

    // -----------------------------------------------------------------------------------------

    @Override
    public boolean isRequest() {

        // Always false for this action; its whole effect is the local screen launch in
        // executeAction.
        return false;
    }

    // -----------------------------------------------------------------------------------------

    //
    // API implementation.
    //

    /** The API action identifier. */
    public static final String ACTION = "ride";

    @Override
    public String getIntgrId() {

        return ACTION;
    }

    // -----------------------------------------------------------------------------------------

    //
    // UI definitions.
    //

    @Override
    public int getIcon() {

        return R.drawable.toolbar_ride;
    }

    @Override
    public int getIconSelected() {

        return R.drawable.toolbar_ride_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(final Context context) {
        // Android uses the first state in insertion order that matches. This disabled entry is
        // added after the base states, so it applies only when none of them matches first.
        final StateListDrawable icon = super.getIconStateListSelector(context);
        // A negative attribute means the state must be absent, so this entry matches a view that
        // is not enabled.
        icon.addState(
                new int[] { - android.R.attr.state_enabled },
                ContextCompat.getDrawable(context, R.drawable.toolbar_ride_disabled)
        );
        return icon;
    }

    @Override
    public int getTitleResource() {

        return R.string.action_start_ride;
    }

    @Override
    public ColorStateList getTitleStateListSelector(final Context context) {

        // The first matching row wins, so the disabled row comes first and a disabled, pressed
        // title still shows the disabled colour. The pressed and not-pressed rows together cover
        // every enabled view.
        final int[][] states = new int[][] {
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed}
        };

        // Each colour lines up by index with the state row in the array above.
        final int[] colors = new int[] {
                ContextCompat.getColor(context,R.color.color_toolbar_text_disabled),
                ContextCompat.getColor(context,R.color.color_toolbar_text_pressed),
                ContextCompat.getColor(context, R.color.color_toolbar_text_normal)
        };

        return new ColorStateList(
                states,
                colors
        );
    }

    @Override
    public int getBackgroundStateListSelector(final Context context) {

        return super.getBackgroundStateListSelector(context);
    }


    // -----------------------------------------------------------------------------------------

    // BIKE SELECTION.
    //

    @Override
    protected void executeAction(final Context context) {

        // The context must be an Activity, or the cast below throws ClassCastException. The picked
        // result returns to that activity under ASSET_SELECTION_REQUEST.
        final Intent assetSelectionIntent = new Intent(context, AssetSelectionActivity.class);
        assetSelectionIntent.putExtra(AssetSelectionActivity.ASSET_ID, asset.getId());
        // A new Bike instance tells the selection screen which asset type to offer.
        assetSelectionIntent.putExtra(AssetSelectionActivity.RELATED_TYPE, new Bike());
        assetSelectionIntent.putExtra(AssetSelectionActivity.BAR_TITLE,
                context.getString(R.string.asset_selection_bike_selection));
        // The raw cast throws ClassCastException at runtime unless asset.getAssets() returns an
        // ArrayList.
        assetSelectionIntent.putParcelableArrayListExtra(
                AssetActivity.PARENT_RELATED_ASSETS,
                (ArrayList) asset.getAssets());
        ((Activity) context).startActivityForResult(assetSelectionIntent, AssetSelectionActivity.ASSET_SELECTION_REQUEST);
    }

    // -----------------------------------------------------------------------------------------


    //
    // Parcelable implementation.
    //

    @Override
    public int describeContents() {

        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {

        // No extra fields are written, so the parcel layout is exactly Action's.
        super.writeToParcel(parcel, flags);
    }

    public Ride(final Parcel parcel) {

        // Reads back what writeToParcel wrote, in the same order.
        super(parcel);
    }

    /** Parcelable public creator. */
    public static final Parcelable.Creator<Ride> CREATOR = new Parcelable.Creator<Ride>() {

        /** {@inheritDoc} */
        @Override
        public Ride createFromParcel(final Parcel parcel) {

            // Android calls this through CREATOR to rebuild a Ride, for example from intent
            // extras.
            return new Ride(parcel);
        }

        /** {@inheritDoc} */
        @Override
        public Ride[] newArray(final int size) {

            return new Ride[size];
        }
    };

}
