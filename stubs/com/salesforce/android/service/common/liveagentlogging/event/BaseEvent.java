// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.liveagentlogging.event;

/** A Live Agent logging event: its type, the SDK that logs it and the session's correlation id. */
public abstract class BaseEvent {
    private final String eventType;
    private final String sdkType;
    private final String correlationId;

    protected BaseEvent(String eventType, String sdkType, String correlationId) {
        this.eventType = eventType;
        this.sdkType = sdkType;
        this.correlationId = correlationId;
    }
}
