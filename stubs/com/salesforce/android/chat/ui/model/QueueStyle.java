// Stand-in for the Salesforce Chat UI SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.ui.model;

/** What the chat shows while the visitor waits in the queue. */
public enum QueueStyle {
    /**
     * The SDK also offers other queue styles; only Position exists here.
     */
    Position
}
