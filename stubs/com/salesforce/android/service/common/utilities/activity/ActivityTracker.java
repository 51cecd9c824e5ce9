// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.utilities.activity;

/** The SDK's tracker of the app's activities; this app only passes it on, so it has no members here. */
public class ActivityTracker {
}
