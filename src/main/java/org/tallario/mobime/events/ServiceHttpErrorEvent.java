/*
 * Wraps an HTTP error code from a service request, maps 401, 500 and 422 to status strings with
 * every other code as UNKNOWN, and takes the request's error message or else a generic
 * service-error string.
 */
package org.tallario.mobime.events;

import org.tallario.mobime.R;

public class ServiceHttpErrorEvent<T> extends ServiceErrorEvent<T> {

	public final static String EVENT_NAME = "EVENT_SERVICE_ERROR";
	public final static String UNAUTHORIZED = "UNAUTHORIZED";
	public final static String UNPROCESSABLE_ENTITY = "UNPROCESSABLE_ENTITY";
	public final static String INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";
	public final static String UNKNOWN = "UNKNOWN";
	private int mCode = -1;

	public ServiceHttpErrorEvent(int errorCode, ServiceRequestEvent<T> event) {
		super(EVENT_NAME, true, event);
		// mCode has to be set before setHttpCodeErrorMessage runs, because the overridden
		// setErrorMessage reads it.
		mCode =  errorCode;
		setHttpCodeErrorMessage();
	}

	private void setHttpCodeErrorMessage() {
			if(mServiceRequestEvent.hasErrorMessage()){
				setErrorMessage(mServiceRequestEvent.getErrorMessage());
			}else{
				setErrorMessage(R.string.service_error);
		}
	}

	@Override
	public void setErrorMessage(int errorMessage) {
		// Keeps the current message only when the code is 422 and the stored id is 1; every other
		// call overwrites it.
		if (!(mCode == 422 && this.mErrorMessage == 1)) {
			this.mErrorMessage = errorMessage;
		}
	}

	private void handleBusinessErrors() {
	}

	public String getStatus() {
		return mCode == 401 ? UNAUTHORIZED : mCode == 500 ? INTERNAL_SERVER_ERROR
				: mCode == 422 ? UNPROCESSABLE_ENTITY : UNKNOWN;
	}

	public int getCode() {
		return mCode;
	}
}
