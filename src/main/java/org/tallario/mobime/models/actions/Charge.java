/*
 * A charge action that does not go through the base request flow. When executed, it opens
 * ComponentsListActivity so a socket can be chosen for the current asset. It also adds a disabled
 * look: a disabled icon, and title colours with a disabled colour checked first. It has no
 * writeToParcel of its own, so Action's format is used for parcelling.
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
import org.tallario.mobime.models.assets.Socket;
import org.tallario.mobime.views.asset.ComponentsListActivity;

public class Charge extends Action{

    public static final String ACTION="charge";

    /**
     * Rebuilds a Charge from a Parcel through Action's Parcel constructor.
     */
    public static final Parcelable.Creator<Charge> CREATOR=
            new Parcelable.Creator<Charge>() {

                @Override
                public Charge createFromParcel(Parcel source) {
                    return new Charge(source);
                }
                @Override
                public Charge[] newArray(int size) {
                    return new Charge[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    public Charge(){
        super();
    }

    public Charge(Parcel in){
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
        return Charge.ACTION;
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
        // StateListDrawable uses the first added state that matches. This disabled entry therefore
        // takes effect only when none of the entries added by super match a disabled view.
        StateListDrawable stateList = super.getIconStateListSelector(context);

        stateList.addState(new int[]{-android.R.attr.state_enabled},
                ContextCompat.getDrawable(context, R.drawable.toolbar_charge_disabled));

        return stateList;
    }

    @Override
    public int getTitleResource() {
        return R.string.action_start_charge;
    }

    @Override
    public ColorStateList getTitleStateListSelector(Context context) {
        // ColorStateList also uses the first matching row. A view that is both pressed and
        // disabled gets the cancelled colour from row one. An enabled, unpressed view fails rows
        // one and two and falls through to the normal colour.
        int states[][] = {{-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {-android.R.attr.state_pressed}
        };

        // Each colour lines up with the state row at the same index in states.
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
        // Sends the asset id, a fresh Socket as the component type, and the bar title to the list
        // screen.
        Intent intent = new Intent(context, ComponentsListActivity.class);
        intent.putExtra(ComponentsListActivity.ASSET_ID, asset.getId());
        intent.putExtra(ComponentsListActivity.COMPONENT_TYPE, new Socket());
        intent.putExtra(ComponentsListActivity.BAR_TITLE, context.getString(R.string.asset_selection_socket_selection));
        ((Activity) context).startActivityForResult(intent, 1);
    }
}
