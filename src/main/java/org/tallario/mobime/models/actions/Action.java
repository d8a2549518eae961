/*
 * Serves as the base for operations a user runs from a toolbar on an asset or usage, and holds the
 * JSON-API request that sends them. Jackson picks the subclass from the "operation" property, and
 * that property also fills intgrId. A run starts at execute, which stores the asset or usage.
 * onBeforeExecute then either shows a login fragment, shows a confirmation dialog, or goes
 * straight to executeAction. executeAction builds a Request with the current time, user and stored
 * token, attaches the context's tag and loader, and calls it. Subclasses change the flow and look
 * by overriding the flag, icon, title and message methods, and Parcel support lets an action be
 * passed to the form activity.
 */
package org.tallario.mobime.models.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.google.maps.android.geojson.GeoJsonPolygon;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.tallario.mobime.MobimeApp;
import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.config.AppPreferences;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.interfaces.LoaderContext;
import org.tallario.mobime.interfaces.TaggedContext;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.common.Location;
import org.tallario.mobime.models.form.Survey;
import org.tallario.mobime.models.geofences.GeoFence;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.models.users.Token;
import org.tallario.mobime.models.users.User;
import org.tallario.mobime.services.GoogleApiHelper;
import org.tallario.mobime.views.BaseActivity;
import org.tallario.mobime.views.actions.ActionFormActivity;
import org.tallario.mobime.views.authentication.OptionalLoginFragment;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.map.GoogleMapFragment;
import org.tallario.mobime.webservices.SmartServices;

import retrofit2.Call;

/**
 * The "operation" property picks the subclass, and visible = true keeps that property in the data
 * so it also binds to intgrId.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "operation",
        defaultImpl = Action.class, visible = true)
@JsonSubTypes({
        // Each name here must match the operation string in the JSON; the two charge actions take
        // theirs from their ACTION constants.
        @JsonSubTypes.Type(name = "bookingCheckin", value = BookingCheckin.class),
        @JsonSubTypes.Type(name = "bookingStart", value = BookingStart.class),
        @JsonSubTypes.Type(name = "bookingStop", value = BookingStop.class),
        @JsonSubTypes.Type(name = "checkout", value = Checkout.class),
        @JsonSubTypes.Type(name = "pause", value = Pause.class),
        @JsonSubTypes.Type(name = "resume", value = Resume.class),
        @JsonSubTypes.Type(name = "usageStart", value = Start.class),
        @JsonSubTypes.Type(name = "park", value = Park.class),
        @JsonSubTypes.Type(name = "ride", value = Ride.class),
        @JsonSubTypes.Type(name = BikeChargeStart.ACTION, value = BikeChargeStart.class),
        @JsonSubTypes.Type(name = BikeChargeStop.ACTION, value = BikeChargeStop.class),
})
public abstract class Action implements Parcelable {

    // Holds the request built by the last executeAction; it stays null until a request action
    // runs, and isPending reads it.
    @JsonIgnore
    private Request mActionRequest;

    @JsonProperty("success")
    private boolean success = false;

    // These client-side flags are not written to the Parcel, so an action rebuilt from a Parcel
    // starts with the defaults shown here.
    @JsonIgnore
    private boolean isConfirmed = false;
    @JsonIgnore
    private boolean isActionFormSubmitted = false;
    @JsonIgnore
    private boolean canceled = false;
    @JsonIgnore
    private boolean enabled = true;
    /* Allowed user distance is set to "-1" by default, meaning no distance validation. */
    @JsonIgnore
    private int allowedUserDistance = -1;

    // Bound to the same "operation" property that selects the subclass, so it holds the operation
    // name the server sent.
    @JsonProperty("operation")
    private String intgrId;

    @JsonProperty("usage")
    private String usageId;

    // The asset, usage and survey are skipped in JSON but are parceled, so they survive the trip
    // to ActionFormActivity.
    @JsonIgnore
    protected Asset asset;

    @JsonIgnore
    protected Usage usage;

    @JsonIgnore
    protected Survey survey;

    public interface ActionEvent {
        void onActionEvent(Object object);
    }

    public Action() {
    }

    // Reads fields in exactly the order writeToParcel writes them: success, intgrId, usageId,
    // asset, usage, survey, then the distance. A change to one side must be matched on the other.
    public Action(Parcel in) {
        success = in.readByte() != 0;
        intgrId = in.readString();
        usageId = in.readString();
        asset = in.readParcelable(Asset.class.getClassLoader());
        usage = in.readParcelable(Usage.class.getClassLoader());
        survey = in.readParcelable(Survey.class.getClassLoader());
        allowedUserDistance = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean is stored as one byte, 1 or 0, and the constructor turns any non-zero byte
        // back into true.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(intgrId);
        dest.writeString(usageId);
        dest.writeParcelable(asset, flags);
        dest.writeParcelable(usage, flags);
        dest.writeParcelable(survey, flags);
        dest.writeInt(allowedUserDistance);
    }

    // Any value other than -1 turns on the distance check, and the value is compared in meters
    // against Location.distanceTo; for example, 50 allows users within 50 m. Returns this so the
    // call can be chained.
    public Action withDistanceValidation(int distance) {
        this.allowedUserDistance = distance;
        return this;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    public Asset getAsset() {
        return asset;
    }

    // executeAction sends this asset rather than getAsset(), so a subclass can override it to send
    // a different asset in the request.
    public Asset getTransactionableAsset() {
        return asset;
    }

    public Usage getUsage() {
        return usage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUsageId() {
        return usageId;
    }

    public String getIntgrId() {
        return intgrId;
    }

    // Gives false before any request has been built, and false for actions that never send one.
    public boolean isPending() {
        return mActionRequest != null && mActionRequest.isPending();
    }

    // toolbar icon action style, icon resource
    public int getIcon() {
        // Subclasses return a drawable resource here, and getIconStateListSelector passes it to
        // ContextCompat.getDrawable.
        return 0;
    }

    public int getIconSelected() {
        return 0;
    }

    // Both states require the enabled state, so a disabled button matches neither entry unless a
    // subclass adds a disabled state, as the charge actions do.
    public StateListDrawable getIconStateListSelector(Context context) {
        StateListDrawable iconStateListSelector = new StateListDrawable();
        iconStateListSelector.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled},
                ContextCompat.getDrawable(context, getIcon()));
        iconStateListSelector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                ContextCompat.getDrawable(context, getIconSelected()));
        return iconStateListSelector;
    }

    // toolbar action style, title
    public int getTitleResource() {
        return 0;
    }

    // Uses the pressed color when the button is pressed and enabled, and the normal color when it
    // is enabled and not pressed.
    public ColorStateList getTitleStateListSelector(Context context) {
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}
        };

        final int[] colors = new int[]{
                ContextCompat.getColor(context, R.color.color_toolbar_text_pressed),
                ContextCompat.getColor(context, R.color.color_toolbar_text_normal)
        };

        return new ColorStateList(states, colors);
    }

    public int getBackgroundStateListSelector(Context context) {
        return R.drawable.toolbar_actions_background;
    }


    // action toolbar messages
    public int getLoadingMessage() {
        // -1 means no loading text; executeAction passes this value to the loader unchanged.
        return -1;
    }

    public int getSuccessMessage() {
        return 0;
    }

    public int getErrorMessage() {
        // executeAction hands this resource id to the request as its error message, so 0 here
        // means subclasses supply none.
        return 0;
    }

    // set transient properties
    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public void setUsage(Usage usage) {
        this.usage = usage;
    }

    // action properties
    public boolean hasConfirmation() {
        // Returning true makes onBeforeExecute show the confirm dialog before sending.
        return false;
    }

    public boolean isRemote() {
        return false;
    }

    public boolean isBooking() {
        return false;
    }

    public boolean isRequest() {
        // When this is false, executeAction builds and sends nothing.
        return true;
    }

    public boolean hasAllowedUserDistance() {
        // -1 is the sentinel for "no distance validation", as withDistanceValidation sets.
        return allowedUserDistance != -1;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActionFormSubmitted() {
        return isActionFormSubmitted;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUsageId(String usageId) {
        this.usageId = usageId;
    }

    public void setIntgrId(String intgrId) {
        this.intgrId = intgrId;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    public boolean isLoginRequired() {
        // With no current Account, onBeforeExecute shows the login fragment instead of running the
        // action whenever this is true.
        return true;
    }

    @JsonIgnore
    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
        if (canceled) {
            org.droidparts.bus.EventBus.postEvent(Request.EVENT_NAME, this);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @JsonIgnore
    public void setActionFormSubmitted(boolean isActionFormSubmitted) {
        this.isActionFormSubmitted = isActionFormSubmitted;
    }

    public void execute(Context context, Asset asset) {
        this.asset = asset;
        execute(context);
    }

    // The usage must not be null. The asset is taken from the usage, and if that asset is null,
    // execute does nothing.
    public void execute(Context context, Usage usage) {
        this.usage = usage;
        this.asset = usage.getAsset();
        execute(context);
    }

    // The context must be a BaseActivity or the casts fail. The fragment is added to the back
    // stack only when none is found under its tag, so repeated taps do not stack copies.
    private void showOptionalLogin(Context context) {
        final FragmentTransaction transaction =
                ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
        final OptionalLoginFragment fragment = (OptionalLoginFragment) ((BaseActivity) context)
                .getSupportFragmentManager().findFragmentByTag(OptionalLoginFragment.TAG);

        if (fragment == null) {
            transaction.add(R.id.layout_container,
                    OptionalLoginFragment.newInstance(false), OptionalLoginFragment.TAG);
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }

    // Does nothing when no asset has been set, whether directly or through a usage.
    public void execute(Context context) {
        if (asset != null) {
            onBeforeExecute(context);
        }
    }

    // Checks run in a fixed order: login, then confirmation, then execution. For example, a
    // signed-in user on BikeChargeStart sees the dialog first. isConfirmed stays true after OK, so
    // a later execute on the same object skips the dialog.
    private void onBeforeExecute(Context context) {
        if (Account.getInstance() == null && isLoginRequired()) {
            showOptionalLogin(context);
        } else if (hasConfirmation() && !isConfirmed) {
            confirm(context);
        } else {
            executeAction(context);
        }
    }

    // Passes a null survey, so the survey field is not sent; callers that need one use the
    // two-argument form.
    protected void executeAction(Context context) {
        executeAction(context, null);
    }

    // Actions whose isRequest is false send nothing here. Building the request reads
    // Account.getInstance().getUser() and the stored SHARED_PREFERENCE_USER_TOKEN.
    public void executeAction(Context context, Survey survey) {
        if (isRequest()) {
            // getIntgrId supplies the operation name, and subclasses override it with a fixed
            // constant.
            mActionRequest = new Action.Request(context, getIntgrId(), getTransactionableAsset(),
                    usage, survey);
            // The tag from a TaggedContext is applied only when it is not empty.
            if (context instanceof TaggedContext) {
                final String tag = ((TaggedContext) context).getTag();
                if (!TextUtils.isEmpty(tag)) {
                    mActionRequest.setTag(tag);
                }
            }
            if (context instanceof LoaderContext) {
                final Loader loader = ((LoaderContext) context).getLoader();
                if (loader != null) {
                    // Passes getLoadingMessage() as it is, which is -1 when the action defines no
                    // loading text.
                    loader.setText(getLoadingMessage() != -1 ?
                            getLoadingMessage() : -1);
                    loader.toggleServiceLoader(true);
                }
            }
            mActionRequest.setErrorMessage(getErrorMessage());
            // Server errors show the subclass's message, while parse errors always show the
            // generic action_error text.
            mActionRequest.setParseErrorMessage(R.string.action_error);
            // call() comes from ServiceRequestEvent and runs the call that getRequestCall returns.
            mActionRequest.call();
        }
    }

    // getTitleResource must name a real string, because it supplies both the title and the text
    // that String.format places into action_alert in upper case.
    private void confirm(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final String alertMessageFormat = context.getString(R.string.action_alert);
        final String title = context.getString(getTitleResource());
        builder.setTitle(title);
        builder.setMessage(String.format(alertMessageFormat, title.toUpperCase()));

        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK goes straight to executeAction and does not go back through onBeforeExecute,
                // so the login check is not repeated.
                Action.this.setConfirmed(true);
                Action.this.executeAction(context);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Action.this.setConfirmed(false);
                // Cancel marks the action canceled, and setCanceled posts the cancellation event.
                Action.this.setCanceled(true);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    // The asset and its location must be set. An empty list gives false. Each feature's geometry
    // must be a GeoJsonPolygon, or the cast fails. All coordinate lists of a feature are merged into one point
    // list before the test, and the first match ends both loops.
    public boolean checkIfAssetIsInsideGeofence(Context context, List<GeoFence> geoFencesList) {
        boolean result = false;
        final Location assetLocation = asset.getLocation();

        // The fragment only supplies the map argument that GeoJsonLayer needs to parse each fence;
        // no layer is added to a map here.
        final GoogleMapFragment mapFragment = GoogleMapFragment.newInstance(false, false);

        outerLoop:
        for (GeoFence fence : geoFencesList) {
            final GeoJsonLayer layer = new GeoJsonLayer(mapFragment.getMap(), fence.getGeoJson());
            for (com.google.maps.android.geojson.GeoJsonFeature feature : layer.getFeatures()) {
                final GeoJsonPolygon multiPolygon = new GeoJsonPolygon(((GeoJsonPolygon) feature.getGeometry()).getCoordinates());
                final List<LatLng> polygon = new ArrayList<>();

                for (List<LatLng> outerBoundaryCoordinates : multiPolygon.getCoordinates()) {
                    polygon.addAll(outerBoundaryCoordinates);
                }
                // Passing false as the geodesic flag makes PolyUtil treat the edges as rhumb lines
                // rather than great-circle segments.
                if (PolyUtil.containsLocation(assetLocation.getPosition(), polygon, false)) {
                    result = true;
                    break outerLoop;
                }
            }
        }
        return result;
    }

    public boolean checkUserDistance(Context context) {
        return checkUserDistance(context, asset);
    }

    // Gives true only when GPS is on, both locations are known and the distance is at most
    // allowedUserDistance. For example, with a limit of 50, a distance of 42.3 m gives true and
    // 50.1 m gives false. With the default -1, any distance fails, so this always gives false.
    public boolean checkUserDistance(Context context, Asset asset) {
        final boolean isGpsEnabled = MobimeApp.getGoogleApiHelper().isGpsEnabled();
        final Location destination = asset.getLocation();
        final android.location.Location currentLocation = GoogleApiHelper.getCurrentLocation();

        return destination != null && currentLocation != null && isGpsEnabled &&
                currentLocation.distanceTo(destination.parseLocation()) <= allowedUserDistance;
    }

    // Places diff as a string into action_start_usage_range_error. The title is the start-usage
    // string for every action, and the button only closes the dialog.
    protected void showDistanceWarningDialog(Context context, int diff) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.action_start_usage);
        builder.setMessage(String.format(
                context.getResources().getString(R.string.action_start_usage_range_error),
                Integer.toString(diff)));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    protected boolean hasActionForm(String actionType) {
        // A usage's parent asset takes precedence over the action's own asset. Whichever is chosen
        // must not be null, and a match on either a checklist or a survey type gives true.
        final Asset parentAsset = usage != null ? usage.getParentAsset() : asset;
        return parentAsset.hasChecklistType(actionType) || parentAsset.hasSurveyType(actionType);
    }

    // Works only with Activity contexts. Pending requests are canceled first, and the action is
    // passed as a Parcelable, so only parceled fields reach the form. The result comes back under
    // activityResult.
    protected void showActionForm(Context context, String actionType, int activityResult) {
        if (context instanceof Activity) {
            if (context instanceof ServiceRequestEvent.RequestListener) {
                ((ServiceRequestEvent.RequestListener) context).onCancelRequests();
            }
            final Intent actionFormIntent = new Intent(context, ActionFormActivity.class);
            actionFormIntent.putExtra(ActionFormActivity.ACTION, this);
            actionFormIntent.putExtra(ActionFormActivity.ACTION_TYPE, actionType);
            ((Activity) context).startActivityForResult(actionFormIntent, activityResult);
        }
    }

    // Request

    @Type("operation")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public static class Request extends ServiceRequestEvent {

        /**
         * Requests are posted under this event name, and setCanceled uses the same name to post
         * cancellations.
         */
        public static final String EVENT_NAME = "EVENT_OPERATION_REQUEST";

        @com.github.jasminb.jsonapi.annotations.Id
        private String id;

        @JsonProperty("function")
        protected String function;

        @com.github.jasminb.jsonapi.annotations.Relationship("asset")
        private Asset asset;

        @com.github.jasminb.jsonapi.annotations.Relationship("usage")
        private Usage usage;

        /**
         * The class-level NON_NULL rule keeps this property out of Jackson's output when no survey
         * was given.
         */
        @JsonProperty("survey")
        protected Survey survey;

        @JsonProperty("timestamp")
        protected String timestamp;

        @com.github.jasminb.jsonapi.annotations.Relationship("user")
        private User user;

        @com.github.jasminb.jsonapi.annotations.Relationship("token")
        private Token token;

        /**
         * Creates a request with only the event name set; all other fields stay null.
         */
        public Request() {
            super(EVENT_NAME, true);
        }

        public Request(Context context, String intgrId, Asset asset, Usage usage, Survey survey) {
            super(EVENT_NAME, true);
            this.id = null;
            this.function = intgrId;
            this.asset = asset;
            this.usage = usage;
            this.survey = survey;
            // Formats the time in UTC with a literal Z suffix, so two minutes past midnight UTC
            // ends in T00:02:00Z.
            this.timestamp =
                    Utils.getDateStr("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"),
                            new Date());
            // Needs a current Account; onBeforeExecute checks for one only when isLoginRequired is
            // true.
            this.user = Account.getInstance().getUser();
            // The token is read from preferences each time a request is built, so a newer stored
            // token is picked up on the next action.
            this.token = new Token(AppPreferences.get(context, User.SHARED_PREFERENCE_USER_TOKEN));
        }

        @Override
        public Call getRequestCall() {
            // Passes this request object itself to executeOperation.
            return SmartServices.getService().executeOperation(this);
        }
    }
}
