/*
 * Offers the idle-state actions for a bike park, judged from the assets it holds: Navigate always,
 * while Ride and Park are passed on but disabled when no Bike or no BikeParkDock is among the
 * child assets. Every other usage state keeps the base Workflow actions.
 */
package org.tallario.mobime.workflows;

import org.tallario.mobime.models.actions.Navigate;
import org.tallario.mobime.models.actions.Park;
import org.tallario.mobime.models.actions.Ride;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Bike;
import org.tallario.mobime.models.assets.BikeParkDock;

public class BikeParkWorkflow extends Workflow {

    public BikeParkWorkflow(Asset asset) {
        super(asset);
    }

    @Override
    protected void setNoUsageActions() {
        // Scans every child asset once; one asset can set both flags, and an empty asset list
        // leaves both false, so Ride and Park both end up disabled.
        boolean hasBike = false;
        boolean hasDock = false;
        for (Asset asset : this.asset.getAssets()) {
            if (asset instanceof Bike) {
                hasBike = true;
            }

            if (asset instanceof BikeParkDock) {
                hasDock =  true;
            }
        }

        Ride rideAction = new Ride();
        if (!hasBike) {
            rideAction.setEnabled(false);
        }

        Park parkAction = new Park();
        if (!hasDock) {
            parkAction.setEnabled(false);
        }

        addActions(
                new Navigate(),
                rideAction,
                parkAction
        );
    }
}
