/*
 * An event reaches the listener only between start and stop, and only once a listener is set; log
 * drops it otherwise, with no queue, so events logged before start are lost.
 */
package com.salesforce.android.knowledge.ui.internal.logging;

import com.salesforce.android.service.common.liveagentlogging.event.BaseEvent;

/**
 * Passes the knowledge analytics events, once translated, to its listener while started.
 */
class AnalyticsHook {

    interface Listener {
        void onAnalyticsLog(BaseEvent event);
    }

    private Listener listener;
    private boolean started;

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void start() {
        started = true;
    }

    void stop() {
        started = false;
    }

    void log(BaseEvent event) {
        if (started && listener != null) listener.onAnalyticsLog(event);
    }
}
