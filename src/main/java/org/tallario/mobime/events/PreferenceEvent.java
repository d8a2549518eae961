/*
 * Carries one preference name and value as strings; the static post sends a new instance through
 * EventBus.postEvent under EVENT_SAVE_PREFERENCE.
 */
package org.tallario.mobime.events;

import org.droidparts.bus.EventBus;

public class PreferenceEvent extends Event {
	
	public final static String EVENT_NAME = "EVENT_SAVE_PREFERENCE";
	
	public String prefName;
	public String prefValue;

	public PreferenceEvent(String prefName, String prefValue) {
		super(EVENT_NAME, true);
		this.prefName = prefName;
		this.prefValue = prefValue;
	}

	public static void post(String prefName, String prefValue) {
		EventBus.postEvent(EVENT_NAME, new PreferenceEvent(prefName, prefValue));
	}

	public String getPrefName() {
		return prefName;
	}

	public String getPrefValue() {
		return prefValue;
	}
}
