// Stand-in for Fabric (not served by any registry): only the members this app calls.
package io.fabric.sdk.android;

/** A Fabric feature (such as Crashlytics) that Fabric.with starts. */
public abstract class Kit {
}
