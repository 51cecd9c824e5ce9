// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.liveagentlogging.internal.response;

/** The server's answer to a batch of logged events (nothing is sent by this stand-in). */
public class BatchedEventsResponse {
}
