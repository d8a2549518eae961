/*
 * Common base for failed service requests: it keeps the failed request, reports that request's
 * global flag as its own, and retries by calling the request again.
 */
package org.tallario.mobime.events;

public class ServiceErrorEvent<T> extends Event {

	protected ServiceRequestEvent<T> mServiceRequestEvent;

	public ServiceErrorEvent(String eventName,
			boolean sticky,ServiceRequestEvent<T> event) {
			super(eventName, sticky);
		this.mServiceRequestEvent = event;
	}

	@Override
	public boolean isGlobal() {
		return mServiceRequestEvent.isGlobal();
	}

	public void retryServiceRequest() {
		mServiceRequestEvent.call();
	}

	public ServiceRequestEvent<T> getServiceRequestEvent() {
		return mServiceRequestEvent;
	}
}
