/*
 * A Throwable that carries service names. CylatraSubscriber attaches it as the cause of errors it
 * posts, so the names of failed services travel with the error.
 */
package com.cylatra.tipapp.builderblock.network.tool;

import java.util.List;

public class ThrowableWithServiceName extends Throwable implements CylatraServiceName {

// ------------------------- Class Variables ------------------------- //

    private List<String> mServiceNameList;

// ------------------------- Constructor ------------------------- //

    public ThrowableWithServiceName(List<String> serviceNameList) {
        super();

        // A null list leaves the field null, so getServiceNameList then returns null rather than
        // an empty list.
        if (serviceNameList == null) {
            return;
        }

        // The list is stored by reference, so later changes the caller makes to it are visible
        // here.
        mServiceNameList = serviceNameList;
    }

// ------------------------- Public Method ------------------------- //

    @Override
    public List<String> getServiceNameList() {
        return mServiceNameList;
    }

    @Override
    public void setServiceName(List<String> serviceNameList) {
        mServiceNameList = serviceNameList;
    }

}
