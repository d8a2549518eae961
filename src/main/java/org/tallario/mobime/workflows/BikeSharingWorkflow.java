/*
 * Runs bike-sharing actions in which ending a usage needs a return dock. The active-usage Checkout
 * checks its checkout asset, and when no dock is set it registers a result listener on the
 * context, opens the asset list for dock selection and refuses to end. When that list returns a
 * dock under the matching request code, the listener stores it on the same Checkout and executes
 * it again. The request code field is shared between the launch and the listener, which reads it
 * when the result arrives.
 */
package org.tallario.mobime.workflows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.interfaces.OnActivityResult;
import org.tallario.mobime.models.actions.Checkout;
import org.tallario.mobime.models.actions.Navigate;
import org.tallario.mobime.models.actions.Start;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.views.asset.AssetsListActivity;

public class BikeSharingWorkflow extends Workflow {

    /**
     * Request code of the latest dock-selection launch; -1 until one starts, a value the
     * non-negative random codes never take, so no result matches before a launch.
     */
    private int mCheckOutRequest = -1;

    public BikeSharingWorkflow(Asset asset) {
        super(asset);
    }

    @Override
    protected void setNoUsageActions() {
        addActions(new Navigate());
        if ( isUsableAsset() ) {
            addActions(new Start().withDistanceValidation(50));
        }
    }

    @Override
    protected void setActiveUsageActions() {
        final Checkout checkout = new Checkout() {
            @Override
            public boolean checkEndConditions(Context context) {
                // Ending is refused until a dock is chosen; the listener registered here runs the
                // checkout once the list returns a dock.
                if(!isDockSelected(getCheckoutAsset())) {
                    setDockSelectionResult(context, this);
                    getDockListSelection(context);
                    return false;
                }

                return true;
            }
        };

        addActions(new Navigate(), checkout);
    }

    private boolean isDockSelected(Asset checkoutDock) {
        // A dock counts as selected only if it exists and has a non-empty id, so an asset without
        // an id still triggers selection.
        return checkoutDock != null && !TextUtils.isEmpty(checkoutDock.getId());
    }

    private void setDockSelectionResult(final Context context, final Checkout checkout) {
        // A context that cannot deliver activity results gets no listener, so a selection made
        // from it never restarts the checkout.
        if(context instanceof OnActivityResult) {
            ((OnActivityResult) context).setOnActivityResultListener(new OnActivityResult.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // All four checks must pass: a cancelled list, a result for another request,
                    // or an intent without the asset extra is ignored.
                    if ( resultCode == Activity.RESULT_OK && requestCode == mCheckOutRequest && data != null && data.hasExtra(AssetsListActivity.EXTRA_ASSET) ) {
                        checkout.setCheckoutAsset(data.getParcelableExtra(AssetsListActivity.EXTRA_ASSET));
                        checkout.execute(context);
                    }
                }
            });
        }
    }

    private void getDockListSelection(final Context context) {
        if ( context instanceof Activity ) {
            // The screen is asked to cancel its pending service requests before the list covers
            // it.
            if ( context instanceof ServiceRequestEvent.RequestListener ) {
                ((ServiceRequestEvent.RequestListener) context).onCancelRequests();
            }
            Intent intent = new Intent(context, AssetsListActivity.class);
            intent.putExtra(AssetsListActivity.EXTRA_TITLE, context.getString(R.string.assets_list_title_dock_selection));
            // A fresh code for each launch, in 0 to 32766; for example Math.random() returning 0.5
            // gives 16383, and the listener compares results against this value.
            mCheckOutRequest = (int) (Math.random() * Short.MAX_VALUE);
            ((Activity) context).startActivityForResult(intent, mCheckOutRequest);
        }
    }

}
