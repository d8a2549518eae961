/*
 * A remote, confirmed checkout action. It can act on a different asset from the one it was built
 * for. If it is set, the extra checkoutAsset is saved in the Parcel after Action's fields and kept
 * out of JSON. On execute, checkEndConditions gates everything. Then the CHECKOUT form is shown
 * while unsubmitted; otherwise checkoutAsset, if set, replaces asset before the base class
 * executes.
 */
package org.tallario.mobime.models.actions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Asset;

public class Checkout extends Action implements Parcelable {

    public static final String ACTION = "checkout";
    /**
     * Form type for hasActionForm and showActionForm. It is distinct from BookingCheckin's
     * "CHECKIN".
     */
    public static final String ACTION_FORM_TYPE= "CHECKOUT";
    /**
     * Request code for the checkout form. It is 1 here and 0 in BookingCheckin.
     */
    public static final int REQUEST_CODE = 1;

    public static final Parcelable.Creator<Checkout> CREATOR=
            new Parcelable.Creator<Checkout>() {

                @Override
                public Checkout createFromParcel(Parcel source) {
                    return new Checkout(source);
                }
                @Override
                public Checkout[] newArray(int size) {
                    return new Checkout[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    public Checkout(){
        super();
    }

    public Checkout(Parcel in){
        super(in);

        // Must be read after super(in) and in the same position writeToParcel used. Reading out of
        // order would hand Action's data to this field.
        checkoutAsset=in.readParcelable(Asset.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);

        // Written after Action's fields, which is the order the Parcel constructor reads them
        // back. A null checkoutAsset is written and restored as null.
        dest.writeParcelable(checkoutAsset,flags);
    }

    @Override
    public String getIntgrId() {
        return Checkout.ACTION;
    }

    @Override
    public int getIcon() {
        return R.drawable.toolbar_end;
    }

    @Override
    public int getIconSelected() {
        return R.drawable.toolbar_end_pressed;
    }

    @Override
    public StateListDrawable getIconStateListSelector(Context context) {
        return super.getIconStateListSelector(context);
    }

    @Override
    public int getTitleResource() {
        return R.string.action_checkout;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public int getLoadingMessage() {
        return R.string.action_checkout_message;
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
    public int getSuccessMessage() {
        return R.string.action_checkout_success;
    }

    @Override
    public int getErrorMessage() {
        return R.string.action_checkout_error;
    }

    @Override
    public boolean hasConfirmation() {
        return true;
    }

    /**
     * Excluded from JSON. It exists only to redirect executeAction to another asset, and is
     * carried only through the Parcel.
     */
    @JsonIgnore
    private Asset checkoutAsset;

    public Asset getCheckoutAsset() {
        return checkoutAsset;
    }

    /**
     * Also excluded from JSON, so deserialisation does not call this setter.
     */
    @JsonIgnore
    public void setCheckoutAsset(Asset checkoutAsset) {
        this.checkoutAsset = checkoutAsset;
    }

    @Override
    protected void executeAction(Context context) {

        // When the conditions fail, neither the form nor the action runs.
        if (checkEndConditions(context)) {

            if (hasActionForm(ACTION_FORM_TYPE) && !isActionFormSubmitted()){
                showActionForm(context, ACTION_FORM_TYPE, REQUEST_CODE);
            }
            else {
                // The swap is permanent: after execution, asset stays set to checkoutAsset on this
                // object. When checkoutAsset is null, the original asset is used.
                if (checkoutAsset != null) {
                    asset = checkoutAsset;
                }
                super.executeAction(context);
            }
        }
    }

    /**
     * Always true here. It is the gate checked at the top of executeAction.
     */
    public boolean checkEndConditions(Context context) {
        return true;
    }

}
