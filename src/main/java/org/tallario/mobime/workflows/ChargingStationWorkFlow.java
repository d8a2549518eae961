/*
 * Sets charging-station actions from socket states. With no usage the asset is read as a
 * ChargingStation, and Charge is disabled unless at least one socket reports the IDLE state; a
 * booked usage offers Navigate and BookingStop. Active and ended usages keep the base Workflow
 * actions.
 */
package org.tallario.mobime.workflows;

import org.tallario.mobime.models.actions.BookingStop;
import org.tallario.mobime.models.actions.Charge;
import org.tallario.mobime.models.actions.Navigate;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.ChargingStation;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.models.assets.Socket;
import org.tallario.mobime.models.usages.Usage;

public class ChargingStationWorkFlow extends Workflow {

	public ChargingStationWorkFlow(Asset asset) {
		super(asset);
	}

	public ChargingStationWorkFlow(Usage usage) {
		super(usage);
	}

	@Override
	protected void setNoUsageActions() {

		boolean hasIdleSocket = false;
		// The asset must be a ChargingStation here; the loop stops at the first idle socket, and a
		// station without sockets leaves Charge disabled.
		for (Socket socket : ((ChargingStation)asset).getSockets()) {
			if ( Component.State.IDLE == Component.State.getByIntgrId(socket.getState()) ) {
				hasIdleSocket = true;
				break;
			}
		}

		Charge chargeAction = new Charge();
		if ( !hasIdleSocket ) {
			chargeAction.setEnabled(false);
		}
		addActions(new Navigate(), chargeAction);
	}

	@Override
	protected void setBookedUsageActions() {
		addActions(new Navigate(), new BookingStop());
	}

}
