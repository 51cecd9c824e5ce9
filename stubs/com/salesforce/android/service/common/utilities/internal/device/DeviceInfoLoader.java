// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.utilities.internal.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Describes the device and the app: model, app name and version, Android version. */
public class DeviceInfoLoader {
    private final Context context;

    DeviceInfoLoader(Context context) {
        this.context = context;
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The app's versionName, or "" when the package manager does not know it. */
    public String getAppVersion() {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static class Builder {
        private Context context;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public DeviceInfoLoader build() {
            return new DeviceInfoLoader(context);
        }
    }
}
