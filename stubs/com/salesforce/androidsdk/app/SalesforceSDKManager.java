// Stand-in for the Salesforce Mobile SDK (not served by any registry): only the members this app calls.
package com.salesforce.androidsdk.app;

import android.app.Activity;
import android.content.Context;

/** Starts the Salesforce SDK for the app; the stand-in only keeps the app's main Activity class. */
public final class SalesforceSDKManager {
    private static Class<? extends Activity> mainActivityClass;

    private SalesforceSDKManager() {
    }

    public static void initNative(Context context, Class<? extends Activity> mainActivity) {
        mainActivityClass = mainActivity;
    }
}
