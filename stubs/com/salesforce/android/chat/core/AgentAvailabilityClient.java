// Stand-in for the Salesforce Chat SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.core;

import com.salesforce.android.chat.core.model.AvailabilityState;
import com.salesforce.android.service.common.utilities.control.Async;

/** Asks whether an agent can take a chat; the answer comes on the main thread. */
public class AgentAvailabilityClient {
    private final ChatConfiguration configuration;

    AgentAvailabilityClient(ChatConfiguration configuration) {
        this.configuration = configuration;
    }

    public Async<AvailabilityState> check() {
        return Async.completed(new AvailabilityState(ChatCore.areAgentsAvailableForStandIn()
                ? AvailabilityState.Status.AgentsAvailable
                : AvailabilityState.Status.NoAgentsAvailable));
    }
}
