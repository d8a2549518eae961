/*
 * Base for every message sent through the droidparts EventBus: it holds the bus name, a tag, a
 * type, stickiness, a global flag and two error-message ids, where -1 means none. Callers set what
 * they need and then call post, which goes through postAs to the sticky or plain bus call. The
 * JSON-ignored fields keep this bookkeeping out of Jackson serialization of subclasses. The error
 * id drives toastErrorMessage, which posts a ToastEvent.
 */
package org.tallario.mobime.events;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.tallario.mobime.R;
import org.droidparts.bus.EventBus;

public abstract class Event {

	public final static String TAG = Event.class.getSimpleName();

	@JsonIgnore
	protected String mTag;
	@JsonIgnore
	protected String mName;
	@JsonIgnore
	protected String mType;
	@JsonIgnore
	protected int mErrorMessage = -1;

	@JsonIgnore
	protected boolean mSticky = false;
	@JsonIgnore
	protected boolean mGlobal = false;
	@JsonIgnore
	protected int mParseErrorMessage = -1;
	
	public Event(String name, boolean sticky) {
		mTag = "";
		mGlobal = false;
		mErrorMessage = -1;
		mParseErrorMessage = -1;
		this.mName = name;
		this.mSticky = sticky;
	}

	public void post() {
		postAs(mName);
	}

	/**
	 * Sticky events go through postEventSticky and all others through postEvent, under the given name, not
	 * mName.
	 */
	public void postAs(String name) {
		if (isSticky()) {
			EventBus.postEventSticky(name, this);
		} else {
			EventBus.postEvent(name, this);
		}
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public void setErrorMessage(int errorMessage) {
		this.mErrorMessage = errorMessage;
	}

	public void setParseErrorMessage(int parseErrorMessage) {
		this.mParseErrorMessage = parseErrorMessage;
	}

	public void setGlobal(boolean global) {
		mGlobal = global;
	}

	public void setSticky(boolean sticky) {
		mSticky = sticky;
	}

	public String getTag() {
		// The constructor sets the tag to an empty string, so TAG is returned only after
		// setTag(null).
		return mTag == null ? TAG : mTag;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

	public int getErrorMessage() {
		return mErrorMessage;
	}
	
	public int getParseErrorMessage() {
		return mParseErrorMessage;
	}

	public boolean isGlobal() {
		return mGlobal;
	}

	public boolean isSticky() {
		return mSticky;
	}

	public void toastErrorMessage() {
		// With no error id set (-1), the generic unknown-error string is toasted instead, so a
		// toast is posted in both cases.
		if (mErrorMessage != -1) {
			ToastEvent.show(mErrorMessage);
		} else {
			ToastEvent.show(R.string.error_unknown);
		}
	}

	public boolean hasErrorMessage() {
		return mErrorMessage != -1;
	}

	public boolean hasParseErrorMessage() {
		return mParseErrorMessage != -1;
	}
}
