package com.cylatra.tipapp.builderblock.network.base;

import com.hwangjr.rxbus.RxBus;
import com.cylatra.tipapp.builderblock.network.tool.SubscribingState;
import com.cylatra.tipapp.builderblock.network.tool.ThrowableWithServiceName;
import com.cylatra.tipapp.login.exception.ServerErrorException;

import rx.SingleSubscriber;

/**
 * Posts the result or the error to RxBus and marks the given service names as ended
 * in {@link SubscribingState}, on success as well as on error.
 */
public abstract class CylatraSubscriber<T> extends SingleSubscriber<T> {
    /**
     * Varargs array kept as given; the same names are later passed to SubscribingState.end.
     */
    protected String[] serviceNameList;

// ------------------------- Constructor ------------------------- //

    public CylatraSubscriber(String... serviceNameList) {
        this.serviceNameList = serviceNameList;
    }

// ------------------------- Implement Abstract / Parent Method / Callback ------------------------- //

    @Override
    public void onError(Throwable error) {
        // Original event
        RxBus.get().post(error);

        // Ends these names in the subscribing list before this subscriber is released.
        SubscribingState.getInstance().end(true, serviceNameList);
        unsubscribe();
    }

    @Override
    public void onSuccess(T response) {
        // Original event
        RxBus.get().post(response);

        // Posts a SuccessEvent for each matching name still in progress, after the raw response
        // has been posted.
        SubscribingState.getInstance().end(false, serviceNameList);
        unsubscribe();
    }

// ------------------------- Helper Method ------------------------- //

    private void sendModifiedErrorWithServiceName(String msg) {
        // Cause is attached through initCause, which the JDK lets you do only once per throwable.
        ServerErrorException throwable = new ServerErrorException(msg);
        ThrowableWithServiceName causeSerivce =
                new ThrowableWithServiceName(SubscribingState.getInstance().getFailedServiceNameList());

        throwable.initCause(causeSerivce);

        RxBus.get().post(throwable);
    }

    private void sendOriginalErrorWithServiceName(Throwable throwable) {
        ThrowableWithServiceName causeSerivce =
                new ThrowableWithServiceName(SubscribingState.getInstance().getFailedServiceNameList());

        // If this throwable already has a cause, initCause throws IllegalStateException instead of
        // attaching the service names.
        throwable.initCause(causeSerivce);

        RxBus.get().post(throwable);
    }
}
