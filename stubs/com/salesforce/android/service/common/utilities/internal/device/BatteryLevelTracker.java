// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.utilities.internal.device;

import android.content.Context;
import android.os.BatteryManager;

/** Reads the device's battery charge. */
public class BatteryLevelTracker {
    private final BatteryManager batteryManager;

    BatteryLevelTracker(Context context) {
        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }

    /** The charge left, 0 to 100. */
    public int getBatteryLevelPercent() {
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static class Builder {
        private Context context;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public BatteryLevelTracker build() {
            return new BatteryLevelTracker(context);
        }
    }
}
