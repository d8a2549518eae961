/*
 * Retrofit callback that reports the outcome of one request as an event on the droidparts
 * EventBus. Both paths first clear the request's pending flag under a lock on the request event. A
 * successful body is posted under the request's own name, an HTTP error as a
 * ServiceHttpErrorEvent, and a transport failure as a ServiceExceptionEvent; sticky requests post
 * sticky events.
 */
package org.tallario.mobime.webservices;

import org.tallario.mobime.events.ServiceExceptionEvent;
import org.tallario.mobime.events.ServiceHttpErrorEvent;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.models.users.Authorization;
import org.droidparts.bus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceCallBack<T> implements Callback<T> {

    private ServiceRequestEvent<T> mServiceRequestEvent;

    public ServiceCallBack(ServiceRequestEvent<T> serviceRequestEvent) {
        mServiceRequestEvent = serviceRequestEvent;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        Object serviceResponseEvent;
        synchronized (mServiceRequestEvent) {
            mServiceRequestEvent.setPending(false);
        }

        String eventName = mServiceRequestEvent.getName();
        if (response.isSuccessful()) {
            // The body is posted as-is, so listeners receive the response object itself, not a
            // wrapper.
            serviceResponseEvent = response.body();
        } else {
            serviceResponseEvent = new ServiceHttpErrorEvent<>(response.code(), mServiceRequestEvent);
            // HTTP errors are renamed to EVENT_SERVICE_ERROR. The AUTENTICATION_TAG tag keeps the
            // request's own name so its own listener gets the error.
            if (!Authorization.AUTENTICATION_TAG.equals(mServiceRequestEvent.getTag())) {
                eventName = ServiceHttpErrorEvent.EVENT_NAME;
            }
        }

        if (mServiceRequestEvent.isSticky()) {
            EventBus.postEventSticky(eventName, serviceResponseEvent);
        } else {
            EventBus.postEvent(eventName, serviceResponseEvent);
        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        synchronized (mServiceRequestEvent) {
            mServiceRequestEvent.setPending(false);
        }
        // Cancelled calls, such as those stopped by SmartServices.cancelCalls, end silently with
        // no event.
        if (!call.isCanceled()) {
            t.printStackTrace();
            new ServiceExceptionEvent<>(t, mServiceRequestEvent).post();
        }
    }
}
