/*
 * Carries a keyboard enable flag; the event is not sticky, so toggle() posts it through
 * EventBus.postEvent by way of Event.postAs.
 */
package org.tallario.mobime.events;

public class ToggleKeyboardEvent extends Event {

	public final static String EVENT_NAME = "EVENT_TOGGLE_KEYBOARD";

	private boolean enable = false;

	public ToggleKeyboardEvent(boolean enable) {
		super(EVENT_NAME, false);
		this.enable = enable;
	}

	public static void toggle(boolean enable) {
		new ToggleKeyboardEvent(enable).post();
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
