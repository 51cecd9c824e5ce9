/*
 * Wraps a PublishSubject: callers push errors in through onReceivedError and read them through
 * asObservable. Subscribers see only errors sent after they subscribe.
 */
package com.cylatra.tipapp.builderblock.network.tool;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ThrowableSubject {
    private PublishSubject<Throwable> subject;

    public ThrowableSubject() {
        subject = PublishSubject.create();
    }

    public void onReceivedError(Throwable throwable) {
        subject.onNext(throwable);
    }

    public Observable<Throwable> asObservable() {
        return subject;
    }
}
