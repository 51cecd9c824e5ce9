// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.liveagentlogging;

import com.salesforce.android.service.common.liveagentlogging.event.BaseEvent;
import com.salesforce.android.service.common.liveagentlogging.internal.response.BatchedEventsResponse;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.ArrayList;
import java.util.List;

/** A logging session: events are queued and a flush empties the queue (this stand-in sends nothing). */
public class LiveAgentLoggingSession {

    public interface Listener {
        void onConnected();

        void onFlush(Async<BatchedEventsResponse> onFlush);

        void onEnded();
    }

    private final List<BaseEvent> queued = new ArrayList<>();

    LiveAgentLoggingSession() {
    }

    public void queue(BaseEvent event) {
        queued.add(event);
    }

    public void queue(List<? extends BaseEvent> events) {
        queued.addAll(events);
    }

    public void flush() {
        queued.clear();
    }
}
