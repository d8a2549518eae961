/*
 * Opens turn-by-turn directions to an asset's location through an ACTION_VIEW map URL. It needs no
 * login or confirmation and is not a request. The target is the usage's parent asset when a usage
 * is present, otherwise the action's asset. If no installed app can handle the URL, a toast is
 * shown instead.
 */
package org.tallario.mobime.models.actions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.models.common.Location;

public class Navigate extends Action {

    /**
     * Key returned by getIntgrId.
     */
    public final static String ACTION = "navigate";

    public Navigate() {
        super();
    }

    @Override
    public String getIntgrId() {
        return Navigate.ACTION;
    }

    @Override
    public int getIcon() {
        return R.drawable.toolbar_navigate;
    }

    @Override
    public int getIconSelected() {
        return R.drawable.toolbar_navigate_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(Context context) {
        return super.getIconStateListSelector(context);
    }

    @Override
    public int getTitleResource() {
        return R.string.action_navigate;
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

        try {
            // The usage takes priority: its parent asset overwrites the asset field for this and
            // any later call.
            if (usage != null) {
                asset = usage.getParentAsset();
            }
            Location newLocation = asset.getLocation();
            // Coordinates are stored as strings. A null Location or string leads to
            // NullPointerException, and text such as "abc" leads to NumberFormatException; both
            // are caught below.
            double latitude = Double.parseDouble(newLocation.getLatitude());
            double longitude = Double.parseDouble(newLocation.getLongitude());
            // For latitude "41.38" and longitude "2.17", the URL ends in daddr=41.38,2.17.
            Uri navigationUri = Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude);

            Intent intent = new Intent(Intent.ACTION_VIEW, navigationUri);
            PackageManager mgr = context.getPackageManager();

            // An empty activity list means no app can open the URL, so starting it would fail. A
            // toast is shown instead.
            if (mgr.queryIntentActivities(intent, 0).size() > 0) {
                context.startActivity(intent);
            } else {
                ToastEvent.show(R.string.no_navigation_app);
            }
        } catch (NullPointerException | NumberFormatException exception) {
            // The user sees no message on bad coordinates; only the asset id and text go to Crashlytics.log.
            Crashlytics.log((asset != null ? asset.getId() : null) + " - Invalid coordinates");
        }
    }
}
