/*
 * Sets car-sharing actions: with no usage, Navigate and BookingStart; during an active usage,
 * Pause while the vehicle is enabled, and Resume with Checkout otherwise.
 */
package org.tallario.mobime.workflows;

import org.tallario.mobime.models.actions.BookingStart;
import org.tallario.mobime.models.actions.Checkout;
import org.tallario.mobime.models.actions.Navigate;
import org.tallario.mobime.models.actions.Pause;
import org.tallario.mobime.models.actions.Resume;
import org.tallario.mobime.models.assets.Asset;

public class CarSharingWorkflow extends Workflow {

	public CarSharingWorkflow(Asset asset) {
		super(asset);
	}

	@Override
	protected void setNoUsageActions() {
		addActions(new Navigate(), new BookingStart());
	}

	@Override
	protected void setActiveUsageActions() {
		addActions(new Navigate());
		// A missing status counts as not enabled, so Resume and Checkout are offered.
		if ( asset.getStatus() != null && asset.getStatus().isVehicleEnabled() ) {
			addActions(new Pause());
		} else {
			addActions(new Resume(), new Checkout());
		}
	}

}
