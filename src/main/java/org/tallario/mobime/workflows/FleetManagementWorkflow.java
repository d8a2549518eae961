/*
 * Gives fleet-management actions: with no usage, Navigate plus a Start without distance check for
 * a usable asset; during an active usage, Navigate and Checkout; booked and ended usages use the
 * base actions.
 */
package org.tallario.mobime.workflows;

import org.tallario.mobime.models.actions.Checkout;
import org.tallario.mobime.models.actions.Navigate;
import org.tallario.mobime.models.actions.Start;
import org.tallario.mobime.models.assets.Asset;

public class FleetManagementWorkflow extends Workflow {

    public FleetManagementWorkflow(Asset asset) {
        super(asset);
    }

    @Override
    protected void setNoUsageActions() {
        addActions(new Navigate());
        if ( isUsableAsset() ) {
            addActions(new Start());
        }
    }

    @Override
    protected void setActiveUsageActions() {
        addActions(new Navigate(), new Checkout());
    }

}
