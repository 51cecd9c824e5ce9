// Stand-in for the Salesforce Chat SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.core;

/**
 * Entry point for agent availability. No agent is ever available here unless a test calls
 * {@link #setAgentsAvailableForStandIn(boolean)}.
 */
public final class ChatCore {
    private static volatile boolean agentsAvailable;

    private ChatCore() {
    }

    public static AgentAvailabilityClient configureAgentAvailability(ChatConfiguration configuration) {
        return new AgentAvailabilityClient(configuration);
    }

    /** Stand-in only: whether availability checks and chat sessions find an agent (false by default). */
    public static void setAgentsAvailableForStandIn(boolean available) {
        agentsAvailable = available;
    }

    /** Stand-in only: the value last given to {@link #setAgentsAvailableForStandIn(boolean)}. */
    public static boolean areAgentsAvailableForStandIn() {
        return agentsAvailable;
    }
}
