/*
 * The hook is built only through create, since the constructor is private, and keeps the activity
 * tracker and correlation id it was given for its whole life, while the listener and context can
 * change. start stores the context and stop drops it, so the hook holds a context only between the
 * two calls.
 */
package com.salesforce.android.knowledge.ui.internal.logging;

import android.content.Context;

import com.salesforce.android.service.common.liveagentlogging.event.BaseEvent;
import com.salesforce.android.service.common.utilities.activity.ActivityTracker;

/**
 * Passes the SDK's common events (of the tracked activities) to its listener while started.
 */
class CommonEventHook {

    interface Listener {
        void onCommonLogEvent(BaseEvent event);
    }

    private final ActivityTracker activityTracker;
    private final String correlationId;
    private Listener listener;
    private Context context;

    private CommonEventHook(ActivityTracker activityTracker, String correlationId) {
        this.activityTracker = activityTracker;
        this.correlationId = correlationId;
    }

    static CommonEventHook create(ActivityTracker activityTracker, String correlationId) {
        return new CommonEventHook(activityTracker, correlationId);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void start(Context context) {
        this.context = context;
    }

    void stop() {
        context = null;
    }
}
