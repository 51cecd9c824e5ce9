/*
 * Lets an object carry, and replace, a list of service names.
 */
package com.cylatra.tipapp.builderblock.network.tool;

import java.util.List;

public interface CylatraServiceName {

    List<String> getServiceNameList();

    void setServiceName(List<String> serviceNameList);
}
