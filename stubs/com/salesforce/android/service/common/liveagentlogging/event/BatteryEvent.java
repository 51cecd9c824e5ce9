// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.liveagentlogging.event;

/** The battery level when it was read. */
public class BatteryEvent extends BaseEvent {
    private final int batteryLevelPercent;

    public BatteryEvent(String sdkType, String correlationId, int batteryLevelPercent) {
        super("battery", sdkType, correlationId);
        this.batteryLevelPercent = batteryLevelPercent;
    }
}
