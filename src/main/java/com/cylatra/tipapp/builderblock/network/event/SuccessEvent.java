/*
 * Bus event naming a service that ended successfully; SubscribingState.end posts it.
 */
package com.cylatra.tipapp.builderblock.network.event;

public class SuccessEvent extends GenericNetworkEvent {
    public SuccessEvent(String serviceName) {
        super(serviceName);
    }
}
