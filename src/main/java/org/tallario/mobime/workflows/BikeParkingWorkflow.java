/*
 * Chooses bike-parking actions by usage state. With no usage it offers Navigate plus, for a usable
 * asset, a Start with a distance check of 50. During an active usage it adds charging controls
 * only when the asset is a charge-capable BikeParkDock. Booked and ended usages keep the base
 * Workflow actions.
 */
package org.tallario.mobime.workflows;

import org.tallario.mobime.models.actions.BikeChargeStart;
import org.tallario.mobime.models.actions.BikeChargeStop;
import org.tallario.mobime.models.actions.Checkout;
import org.tallario.mobime.models.actions.Navigate;
import org.tallario.mobime.models.actions.Start;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.BikeParkDock;
import org.tallario.mobime.models.usages.Usage;

public class BikeParkingWorkflow extends Workflow {

    public BikeParkingWorkflow(Asset asset) {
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
        addActions(new Navigate());
        if ( asset instanceof BikeParkDock && ((BikeParkDock) asset).isChargeCapable() ) {
            // While charging, only BikeChargeStop is offered, so Checkout is unavailable until
            // charging stops; otherwise charging can be started or the usage checked out.
            if ( Usage.Status.CHARGING.equals(usage.getStatus()) ) {
                addActions(new BikeChargeStop());
            } else {
                addActions(new BikeChargeStart(), new Checkout());
            }
        } else {
            addActions(new Checkout());
        }
    }

}
