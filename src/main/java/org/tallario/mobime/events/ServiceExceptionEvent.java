/*
 * Turns a throwable from a service request into a status string and, where one applies, an
 * error-message id. The constructor first classifies the throwable, which may set a message, then
 * copies the request's own error message only if none was set, so a type-specific message wins
 * over the request's. The wrapped request must already be stored by the super constructor, since
 * both steps read it.
 */
package org.tallario.mobime.events;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.tallario.mobime.R;
import org.tallario.mobime.models.users.Authorization;

public class ServiceExceptionEvent<T> extends ServiceErrorEvent<T> {

	public final static String NO_INTERNET_CONNECTION = "NO_INTERNET_CONNECTION";
	public final static String REQUEST_TIMEOUT = "REQUEST_TIMEOUT";
	public final static String INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";
	public final static String INVALID_RESPONSE = "INVALID_RESPONSE";
	public final static String REQUEST_CANCELED = "REQUEST_CANCELED";
	public final static String SOCKET_CLOSED = "SOCKET_CLOSED";

	public final static String REQUEST_CANCELED_MSG = "Canceled";
	public final static String SOCKET_CLOSED_MSG = "socket closed";
	
	public final static String EVENT_NAME = "EVENT_SERVICE_EXCEPTION";
	private String mStatus;
	private Throwable mThrowable;

	public ServiceExceptionEvent(Throwable t, ServiceRequestEvent<T> event) {
		super(EVENT_NAME, true, event);
		this.mThrowable = t;
		setExceptionParameters();
		setExceptionMessage();
	}

	/**
	 * Checks run in order and the first match wins; UnknownHostException and
	 * SocketTimeoutException are IOException subclasses, so they are tested before the
	 * message-based IOException case. Canceled and socket-closed cases set no message, and
	 * anything unmatched, such as an IOException with another message, becomes
	 * INTERNAL_SERVER_ERROR.
	 */
	private void setExceptionParameters() {
		if (mThrowable instanceof UnknownHostException) {
			// Requests tagged AUTENTICATION_TAG get no no-connection message here.
			if(!Authorization.AUTENTICATION_TAG.equals(mServiceRequestEvent.getTag())){
				setErrorMessage(R.string.exception_no_internet_connection);
			}
			mStatus = NO_INTERNET_CONNECTION;
		} else if (mThrowable instanceof SocketTimeoutException) {
			setErrorMessage(R.string.exception_request_timeout);
			mStatus = REQUEST_TIMEOUT;
		} else if (mThrowable instanceof ParseException) {
			setErrorMessage(R.string.exception_invalid_response);
			mStatus = INVALID_RESPONSE;
		} else if (mThrowable instanceof SocketException
				&& REQUEST_CANCELED_MSG.equals(mThrowable.getMessage())) {
			// The message match is exact and case-sensitive, and a null message never matches.
			mStatus = REQUEST_CANCELED;
		} else if (mThrowable instanceof IOException
				&& SOCKET_CLOSED_MSG.equals(mThrowable.getMessage())) {
			mStatus = SOCKET_CLOSED;
		} else {
			mStatus = INTERNAL_SERVER_ERROR;
		}
	}

	private void setExceptionMessage() {
		if (!hasErrorMessage() && mServiceRequestEvent.hasErrorMessage()) {
			setErrorMessage(mServiceRequestEvent.getErrorMessage());
		}
	}

	public String getStatus() {
		return mStatus;
	}
}
