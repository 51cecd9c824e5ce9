/*
 * Base for bus events that carry one service name. Subscribers filter an event by checking its
 * name against the names they handle.
 */
package com.cylatra.tipapp.builderblock.network.event;

import java.util.Arrays;
import java.util.List;

public abstract class GenericNetworkEvent {

// ------------------------- Class Variables ------------------------- //

    private String serviceName;

// ------------------------- Constructor ------------------------- //

    public GenericNetworkEvent(String serviceName) {
        super();
        this.serviceName = serviceName;
    }

// ------------------------- Public Method ------------------------- //

    /**
     * @return false is not match
     */
    public boolean isMatch(String... serviceNameArray) {
        List<String> serviceNameList = Arrays.asList(serviceNameArray);

        // Matching uses equals, so it is exact and case-sensitive. For example, a name of "a" with
        // isMatch("b", "a") gives true, while isMatch("A") gives false.
        return serviceNameList.contains(this.serviceName);
    }

    public String getServiceName() {
        return serviceName;
    }
}
