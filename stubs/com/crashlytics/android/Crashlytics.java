// Stand-in for Crashlytics (not served by any registry): only the members this app calls; crashes are not reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
