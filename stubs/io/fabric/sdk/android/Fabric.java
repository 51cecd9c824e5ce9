// Stand-in for Fabric (not served by any registry): only the members this app calls; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /** Crash reporting is a remote service; this stand-in starts nothing. */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
