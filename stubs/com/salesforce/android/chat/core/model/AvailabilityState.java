// Stand-in for the Salesforce Chat SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.core.model;

public class AvailabilityState {

    public enum Status {
        AgentsAvailable,
        NoAgentsAvailable
    }

    private final Status status;

    public AvailabilityState(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
