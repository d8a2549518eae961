/*
 * A parking action that skips the base request flow. On execute, it opens AssetSelectionActivity
 * so a BikeParkDock slot related to the current asset can be chosen. It adds a disabled icon and a
 * colour list that puts the disabled colour first, the same pattern as Charge. Parcelling uses
 * Action's fields only, since there is no writeToParcel override.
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

import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.BikeParkDock;
import org.tallario.mobime.views.AssetSelectionActivity;

public class Park extends Action {

    public static final String ACTION="park";

    /**
     * Rebuilds a Park from a Parcel via Action's Parcel constructor.
     */
    public static final Parcelable.Creator<Park> CREATOR=
            new Parcelable.Creator<Park>() {

                @Override
                public Park createFromParcel(Parcel source) {
                    return new Park(source);
                }
                @Override
                public Park[] newArray(int size) {
                    return new Park[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    public Park(){
        super();
    }

    public Park(Parcel in){
        super(in);
    }

    /**
     * Returns false, so this action is not treated as a request; executeAction below only opens an
     * activity.
     */
    @Override
    public boolean isRequest() {
        return false;
    }

    @Override
    public String getIntgrId() {
        return Park.ACTION;
    }

    @Override
    public int getIcon() {
        return R.drawable.toolbar_park;
    }

    @Override
    public int getIconSelected() {
        return R.drawable.toolbar_park_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(Context context) {
        // The disabled drawable is added after super's entries. It is used only if none of those
        // match a disabled state first.
        StateListDrawable stateList = super.getIconStateListSelector(context);

        stateList.addState(new int[]{-android.R.attr.state_enabled},
                ContextCompat.getDrawable(context, R.drawable.toolbar_park_disabled));

        return stateList;
    }

    @Override
    public int getTitleResource() {
        return R.string.action_start_park;
    }

    @Override
    public ColorStateList getTitleStateListSelector(Context context) {
        // Rows are tried in order. Disabled wins over pressed, and an enabled, unpressed view
        // reaches the normal colour in row three.
        int states[][] = {{-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {-android.R.attr.state_pressed}
        };

        // The colours match the states rows by index.
        int[] colors = new int[]{
                ContextCompat.getColor(context, R.color.usage_status_cancelled),
                ContextCompat.getColor(context, R.color.color_toolbar_text_pressed),
                ContextCompat.getColor(context, R.color.color_toolbar_text_normal)
        };

        return new ColorStateList(states, colors);

    }

    @Override
    public int getBackgroundStateListSelector(Context context) {
        return super.getBackgroundStateListSelector(context);
    }

    @Override
    protected void executeAction(Context context) {
        // Passes the asset id, a new BikeParkDock as the related type, and the slot-selection
        // title to the selection screen.
        Intent intent = new Intent(context, AssetSelectionActivity.class);
        intent.putExtra(AssetSelectionActivity.ASSET_ID, asset.getId());
        intent.putExtra(AssetSelectionActivity.RELATED_TYPE, new BikeParkDock());
        intent.putExtra(AssetSelectionActivity.BAR_TITLE, context.getString(R.string.asset_selection_slot_selection));
        ((Activity) context).startActivityForResult(intent, AssetSelectionActivity.ASSET_SELECTION_REQUEST);
    }

}
