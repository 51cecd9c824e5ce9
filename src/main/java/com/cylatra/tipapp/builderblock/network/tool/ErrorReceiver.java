/*
 * Gathers Throwables posted on RxBus into a subject, debounces them so a burst yields one dialog,
 * and passes the last error to an ErrorMessenger on the main thread. start must run before stop:
 * start creates the subject and subscription and registers the bus listener, and stop unregisters,
 * unsubscribes and clears them. If the receiver is disabled at construction, start, stop and
 * showDialog return at once. Token and server exceptions go to onNormalError and every other
 * Throwable goes to onNonGlobalException.
 */
package com.cylatra.tipapp.builderblock.network.tool;

import android.util.Log;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.cylatra.tipapp.login.exception.ServerErrorException;
import com.cylatra.tipapp.login.exception.TipBadTokenException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ErrorReceiver {

// ------------------------- Class Variables ------------------------- //

    private ErrorMessenger mErrorMessenger;
    /**
     * Each start creates a new one and stop sets it to null; the bus listener forwards into it, so
     * it must exist while the listener is registered.
     */
    private ThrowableSubject subject;
    private Subscription subjectSubscription;
    private final boolean mIsEnabled;
    /**
     * RxBus scans this anonymous object for its annotated method, which receives each posted
     * Throwable.
     */
    private Object onErrorEventListener = new Object() {
        @SuppressWarnings("unused")
        @Subscribe
        public void onGlobalErrorEvent(Throwable throwable) {
            subject.onReceivedError(throwable);
        }
    };

// ------------------------- Constructor ------------------------- //

    public ErrorReceiver(ErrorMessenger errorMessenger, boolean isEnabled) {
        mErrorMessenger = errorMessenger;
        mIsEnabled = isEnabled;
    }

// ------------------------- Public Method ------------------------- //

    public void start() {
        if (!mIsEnabled) {
            return;
        }

        try {
            subject = new ThrowableSubject();
            // debounce emits an error only after 500 ms pass with no newer one. For example, three
            // errors 100 ms apart produce a single dialog, for the third.
            subjectSubscription = subject.asObservable()
                    .debounce(500, TimeUnit.MILLISECONDS) // default Scheduler is computation
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            showDialog(throwable);
                        }
                    });

            // Registration comes after the subject is created, so incoming errors always have
            // somewhere to go.
            RxBus.get().register(onErrorEventListener);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (!mIsEnabled) {
            return;
        }

        // Unregistering first stops new errors from arriving before the subject is set to null.
        RxBus.get().unregister(onErrorEventListener);

        if (!subjectSubscription.isUnsubscribed()) {
            subjectSubscription.unsubscribe();
        }

        subjectSubscription = null;
        subject = null;
    }

// ------------------------- Helper Method ------------------------- //

    private void printLog(Throwable throwable, List<String> serviceList) {
        Log.e(this.getClass().getSimpleName(),
                String.format("Received\t\t\t %s\nfrom inside\t\t %s\nof service name(s)\t%s",
                        throwable.getClass().getName(),
                        mErrorMessenger.getClass().getName(),
                        serviceList.toString()));
    }

    private void printDestinationLog(String msg) {
        Log.e(this.getClass().getSimpleName(), msg);
    }

    private void showDialog(Throwable throwable) {
        if (!mIsEnabled) {
            return;
        }

        // A new, empty list is passed to both the log and the messenger.
        List<String> serviceList = new ArrayList<>();

        printLog(throwable, serviceList);

        // Only TipBadTokenException and ServerErrorException count as normal errors; this class
        // never calls onServiceUnavailable.
        if (throwable instanceof TipBadTokenException ||
                throwable instanceof ServerErrorException) {
            mErrorMessenger.onNormalError(throwable, serviceList);
            printDestinationLog("onNormalError");

        } else {
            mErrorMessenger.onNonGlobalException(throwable, serviceList);
            printDestinationLog("onNonGlobalException");
        }
    }

// ------------------------- Inner Class ------------------------- //

    public interface ErrorMessenger {
        void onNormalError(Throwable throwable, List<String> serviceNameList);
        void onServiceUnavailable(Throwable throwable, List<String> serviceNameList);
        void onNonGlobalException(Throwable throwable, List<String> serviceNameList);
    }
}
