package org.tallario.mobime.events;

import com.google.android.gms.common.api.Status;

import org.droidparts.bus.EventBus;

public class ResolutionEvent extends Event {

	public final static String EVENT_NAME = "EVENT_RESOLUTION";
	private int mRequestId;

	private Status mStatus;

	public ResolutionEvent(int requestId, Status status) {
		super(EVENT_NAME, true);
		this.mRequestId = requestId;
		this.mStatus = status;
	}

	/**
	 * Unlike the other static post helpers, this one uses postEventSticky, the same path Event.postAs takes
	 * for sticky events.
	 */
	public static void post(int requestId, Status status) {
		EventBus.postEventSticky(EVENT_NAME, new ResolutionEvent(requestId, status));
	}

	public int getRequestId() {
		return mRequestId;
	}

	public Status getStatus() {
		return mStatus;
	}

}
