// Stand-in for the Salesforce Chat SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.core.model;

/** Why a chat session ended. */
public enum ChatEndReason {
    /**
     * Only one reason exists here; the SDK's enum has other end reasons too.
     */
    NoAgentsAvailable
}
