/*
 * Bus event naming a service that ended in error; SubscribingState.end posts it.
 */
package com.cylatra.tipapp.builderblock.network.event;

public class ErrorEvent extends GenericNetworkEvent {
    public ErrorEvent(String serviceName) {
        super(serviceName);
    }
}
