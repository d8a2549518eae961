/*
 * Base for events that wrap a Retrofit call: subclasses build the Call, and call() enqueues it
 * with a ServiceCallBack and records the request in a static map of pending requests keyed by tag.
 * setPending(false) removes the request from that map, while the static helpers report whether any
 * request is pending, cancel all of them, or cancel all but one tag. Query parameters come from a
 * QueryMap created on first use.
 */
package org.tallario.mobime.events;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.tallario.mobime.webservices.QueryMap;
import org.tallario.mobime.webservices.ServiceCallBack;

import retrofit2.Call;

public abstract class ServiceRequestEvent<T> extends Event {

	@JsonIgnore
	protected Call<T> call;
	/**
	 * Shared by all instances and keyed by getTag(), so a second request with the same tag,
	 * including two untagged ones, replaces the first entry.
	 */
	private static Map<String, ServiceRequestEvent> pendingRequests = new HashMap<String, ServiceRequestEvent>();
	private QueryMap queryMap;
	private boolean pending = false;

	public interface RequestListener {
		void onCancelRequests();
	}

	public interface PreviousRequestListener {
		void onCancelPreviousRequests();
	}

	protected ServiceRequestEvent(String name, boolean sticky) {
		super(name, sticky);
	}

	@JsonIgnore
	public void setQueryMap(QueryMap queryMap) {
		this.queryMap = queryMap;
	}

	public QueryMap getQueryMap() {
		if (queryMap == null) {
			queryMap = new QueryMap.Builder().build();
		}
		return queryMap;
	}

	public Call getCall() {
		return call;
	}

	public Map<String, String> getQuery() {
		return getQueryMap().getQuery();
	}

	public void call() {
		// A fresh Call is built on each invocation, which lets a retry work, since a Retrofit Call
		// can be executed only once.
		call = getRequestCall();
		pending = true;
		pendingRequests.put(getTag(), this);
		call.enqueue(new ServiceCallBack<>(this));
	}

	public synchronized void cancel() {
		// Cancelling leaves the entry in pendingRequests; only setPending(false) removes it.
		if (call != null) {
			call.cancel();
		}
	}

	public synchronized void setPending(boolean pending) {
		this.pending = pending;
		if (!pending) {
			finishRequest();
		}
	}

	public synchronized boolean isPending() {
		return pending;
	}

	private synchronized void finishRequest() {
		Iterator<Map.Entry<String, ServiceRequestEvent>> it = pendingRequests
				.entrySet().iterator();
		while (it.hasNext()) {
			ServiceRequestEvent event = it.next().getValue();
			if (this.equals(event)) {
				it.remove();
			}
		}
	}

	public synchronized static boolean hasPendingRequests() {
		return pendingRequests.size() > 0;
	}

	public synchronized static void cancelAllRequests() {
		Iterator<Map.Entry<String, ServiceRequestEvent>> it = pendingRequests
				.entrySet().iterator();
		while (it.hasNext()) {
			ServiceRequestEvent event = it.next().getValue();
			event.cancel();
		}
	}

	public synchronized static void cancelPreviousRequests(String newRequest) {
		Iterator<Map.Entry<String, ServiceRequestEvent>> it = pendingRequests
				.entrySet().iterator();
		while (it.hasNext()) {
			ServiceRequestEvent event = it.next().getValue();
			if (!event.getTag().equals(newRequest)) {
				event.cancel();
			}
		}
	}

	@JsonIgnore
	public abstract Call<T> getRequestCall();
}
