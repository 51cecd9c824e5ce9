// Stand-in for the Salesforce Chat SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.core.model;

/** The states a chat session goes through. */
public enum ChatSessionState {
    Connecting,
    Connected,
    /**
     * The SDK's enum has further states; only these three exist here.
     */
    Disconnected
}
