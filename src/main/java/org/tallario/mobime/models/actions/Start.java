package org.tallario.mobime.models.actions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Asset;

/**
 * <p>{@link Action} model for the 'usageStart' action, launching a new start usage
 * request.</p>
 */
public class Start extends Action implements Parcelable {

    // -----------------------------------------------------------------------------------------

    /**
     * <p>Creates an instance of this class.</p>
     */
    public Start() {
    }

    // -----------------------------------------------------------------------------------------

    @Override
    public Asset getTransactionableAsset() {

        // This delegates to the wrapped asset, so the asset must be set first or a
        // NullPointerException is thrown.
        return asset.getTransactionableAsset();
    }

    // -----------------------------------------------------------------------------------------

    //
    // API implementation.
    //

    /** The API action identifier. */
    public static final String ACTION = "usageStart";

    @Override
    public String getIntgrId() {

        return ACTION;
    }

    @Override
    public boolean isRemote() {

        return true;
    }

    // -----------------------------------------------------------------------------------------

    //
    // UI definitions.
    //

    @Override
    public int getIcon() {

        return R.drawable.toolbar_start;
    }

    @Override
    public int getIconSelected() {

        return R.drawable.toolbar_start_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(final Context context) {

        return super.getIconStateListSelector(context);
    }

    @Override
    public int getLoadingMessage() {

        return R.string.action_start_message;
    }

    @Override
    public int getTitleResource() {

        return R.string.action_start_usage;
    }

    @Override
    public ColorStateList getTitleStateListSelector(final Context context) {

        return super.getTitleStateListSelector(context);

    }

    @Override
    public int getBackgroundStateListSelector(final Context context) {

       return super.getBackgroundStateListSelector(context);
    }
    // -----------------------------------------------------------------------------------------

    // MESSAGES
    //

    @Override
    public int getSuccessMessage() {

        return R.string.action_start_usage_success;
    }

    @Override
    public int getErrorMessage() {

        return R.string.action_start_usage_error;
    }

    // -----------------------------------------------------------------------------------------

    // CONFIRMATION DIALOG
    //

    @Override
    public boolean hasConfirmation() {

        return true;
    }

    @Override
    protected void executeAction(final Context context) {

        // If the start conditions fail, nothing happens and no message is produced here. The form
        // check and the request both wait until the conditions pass.
        if (checkStartConditions(context)) {
            // While a CHECKIN form exists and is not yet marked submitted, every call shows the
            // form again instead of running the request. The superclass request runs only once the
            // form is submitted, or when there is no form at all.
            if (hasActionForm(ACTION_FORM_TYPE) && ! isActionFormSubmitted()) {
                // REQUEST_CODE is 0, which is different from the request code 1 that Ride uses for
                // bike selection.
                showActionForm(context, ACTION_FORM_TYPE, REQUEST_CODE);
            } else {
                super.executeAction(context);
            }
        }
    }

    /**
     * <p>Checks whether the usage is ready to start. Subclasses may override this; the default
     * always passes.</p>
     *
     * @param context the current context.
     * @return {@code true} if the usage is ready to start, {@code false} otherwise.
     */
    public boolean checkStartConditions(final Context context) {

        return true;
    }

    // -----------------------------------------------------------------------------------------


    //
    // Parcelable implementation.
    //

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Start adds no fields, so the parcel holds only superclass state. A new field must be written
     * here and read in Start(Parcel) in the same order.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {

        super.writeToParcel(parcel, flags);
    }

    public Start(final Parcel parcel) {

        super(parcel);
    }

    /** Parcelable public creator. */
    public static final Parcelable.Creator<Start> CREATOR = new Parcelable.Creator<Start>() {

        /** {@inheritDoc} */
        @Override
        public Start createFromParcel(final Parcel parcel) {

            return new Start(parcel);
        }

        /** {@inheritDoc} */
        @Override
        public Start[] newArray(final int size) {

            return new Start[size];
        }
    };

    // -----------------------------------------------------------------------------------------

    //
    // Internal constants.
    //

    /** The form type for starting actions. */
    public static final String ACTION_FORM_TYPE = "CHECKIN";

    /** The activity request code for showing the start action form. */
    public static final int REQUEST_CODE = 0;

    // -----------------------------------------------------------------------------------------
}
