/*
 * A local navigation action that returns the user to the map screen. It needs no login or
 * confirmation and is not a request. Inside AssetSelectionActivity, it just finishes that screen
 * with RESULT_OK. From anywhere else, it brings MoveActivity forward. If the caller is an
 * Activity, it cancels any pending requests when the caller listens for them, and then finishes
 * the caller.
 */
package org.tallario.mobime.models.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.views.AssetSelectionActivity;
import org.tallario.mobime.views.MoveActivity;

public class GoToMap extends Action {

    public final static String ACTION = "gotomap";

    /**
     * Has no Parcel constructor or CREATOR, so this action is built only through this constructor.
     */
    public GoToMap() {
        super();
    }

    @Override
    public String getIntgrId() {
        return GoToMap.ACTION;
    }

    @Override
    public int getIcon() {
        return R.drawable.toolbar_go_to_map;
    }

    @Override
    public int getIconSelected() {
        return R.drawable.toolbar_go_to_map_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(Context context) {
        return super.getIconStateListSelector(context);
    }

    @Override
    public int getTitleResource() {
        return R.string.action_go_to_map;
    }

    @Override
    public boolean hasConfirmation() {
        return false;
    }

    @Override
    public boolean isLoginRequired() {
        return false;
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
    public boolean isRequest() {
        return false;
    }


    @Override
    public void executeAction(Context context) {
        // Returning RESULT_OK ends the selection that Park starts with startActivityForResult,
        // without going back to the map through a new Intent.
        if(context instanceof AssetSelectionActivity){
            ((Activity) context).setResult(Activity.RESULT_OK);
            ((Activity) context).finish();
        }else{
            Intent activityIntent = new Intent(context, MoveActivity.class);
            // REORDER_TO_FRONT brings an existing MoveActivity instance to the front instead of
            // stacking a new one.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(activityIntent);
            // A non-Activity context only starts MoveActivity; nothing is cancelled or finished.
            if (context instanceof Activity) {
                // Pending requests are cancelled before finishing, and only if the caller
                // implements RequestListener.
                if (context instanceof ServiceRequestEvent.RequestListener) {
                    ((ServiceRequestEvent.RequestListener)context).onCancelRequests();
                }
                ((Activity)context).finish();
            }
        }

    }
}
