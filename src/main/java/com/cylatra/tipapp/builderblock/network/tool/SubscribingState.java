package com.cylatra.tipapp.builderblock.network.tool;

import com.hwangjr.rxbus.RxBus;
import com.cylatra.tipapp.builderblock.NLog;
import com.cylatra.tipapp.builderblock.network.event.ErrorEvent;
import com.cylatra.tipapp.builderblock.network.event.SuccessEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Process-wide list of service names in progress; it has no synchronization, so calls are expected
 * on one thread.
 */
public class SubscribingState {

// ------------------------- Class Variables ------------------------- //

    private static SubscribingState subscribingState;
    /**
     * May hold duplicates when the same name is started twice.
     */
    private List<String> serviceList;

// ------------------------- Constructor ------------------------- //

    private SubscribingState() {
        this.serviceList = new ArrayList<>();
    }

// ------------------------- Public Method ------------------------- //

    public static SubscribingState getInstance() {
        // Lazy init without locking; two threads entering at once could create separate instances.
        if (subscribingState == null) {
            subscribingState = new SubscribingState();
        }

        return subscribingState;
    }

    public boolean isAnyInProgress() {
        return (serviceList != null && !serviceList.isEmpty() && serviceList.size() > 0);
    }

    public List<String> getServiceList() {
        return serviceList;
    }

    public boolean isInProgress(String serviceName) {
        return serviceList.contains(serviceName);
    }

    /**
     * Get failed service name from service name's action which is suspending.
     */
    public List<String> getFailedServiceNameList() {
        // Every entry matches itself, so a list [a, b] yields [a, b]; a name that appears n times
        // appears n*n times.
        List<String> failedList = new ArrayList<>();

        for (String serviceName : serviceList) {
            ListIterator<String> iterator = serviceList.listIterator();

            while (iterator.hasNext()) {
                if (iterator.next().equalsIgnoreCase(serviceName)) {
                    failedList.add(serviceName);
                }
            }
        }

        return failedList;
    }

    public void start(String... serviceNameArray) {
        Collections.addAll(serviceList, serviceNameArray);
        log("start", Arrays.asList(serviceNameArray));
    }

    /**
     * Posts an {@link ErrorEvent} or a {@link SuccessEvent} for every subscribing service
     * whose name matches one of the given names, and removes those names from the subscribing
     * list; other services stay in progress.
     *
     * @param isError          true to post ErrorEvent, false to post SuccessEvent
     * @param serviceNameArray the ended service names
     */
    public void end(boolean isError, String... serviceNameArray) {
        // If more names are given than are in progress, the log shows the in-progress list
        // instead.
        log("end", serviceNameArray.length > serviceList.size() ? serviceList : Arrays.asList(serviceNameArray));

        //
        // A received list
        //
        for (String serviceName : serviceNameArray) {
            //
            // A subscribing list
            //
            ListIterator<String> iterator = serviceList.listIterator();

            //
            // Remove the subscribing entries with the same name
            //
            while (iterator.hasNext()) {
                if (iterator.next().equalsIgnoreCase(serviceName)) {
                    // One event per matching entry, so a name started twice posts two events.
                    RxBus.get().post(isError ? new ErrorEvent(serviceName) :
                            new SuccessEvent(serviceName));
                    iterator.remove();
                }
            }
        }
    }

// ------------------------- Helper Method ------------------------- //

    private void log(String order, List<String> itemsRemove) {
        NLog.d(SubscribingState.class.getSimpleName(),
                order + " :" + itemsRemove + " " + itemsRemove.size() + " of " + serviceList.size() + " service(s)");
    }

}
