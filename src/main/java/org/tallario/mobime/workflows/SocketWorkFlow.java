/*
 * Sets socket actions for a workflow built from a component, an asset or a usage: with no usage
 * Navigate and BookingStart, and only Navigate while booked, so no BookingStop is offered; other
 * states use the base actions.
 */
package org.tallario.mobime.workflows;

import org.tallario.mobime.models.actions.BookingStart;
import org.tallario.mobime.models.actions.Navigate;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.models.usages.Usage;

public class SocketWorkFlow extends Workflow {

	public SocketWorkFlow(Component component) {
		super(component);
	}

	public SocketWorkFlow(Asset asset) {
		super(asset);
	}

	public SocketWorkFlow(Usage usage) {
		super(usage);
	}

	@Override
	protected void setNoUsageActions() {
		addActions(new Navigate(), new BookingStart());
	}

	@Override
	protected void setBookedUsageActions() {
		addActions(new Navigate());
	}

}
