// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.liveagentlogging.event;

/** Describes the device and the app the SDK runs in. */
public class DeviceEvent extends BaseEvent {
    private final String sdkVersion;
    private final String deviceInfo;
    private final String appName;
    private final String appVersion;
    private final String osVersion;

    public DeviceEvent(String sdkType, String correlationId, String sdkVersion, String deviceInfo,
                       String appName, String appVersion, String osVersion) {
        super("device", sdkType, correlationId);
        this.sdkVersion = sdkVersion;
        this.deviceInfo = deviceInfo;
        this.appName = appName;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
    }
}
