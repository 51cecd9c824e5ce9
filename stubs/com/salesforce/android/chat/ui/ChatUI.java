// Stand-in for the Salesforce Chat UI SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.ui;

import android.content.Context;

import com.salesforce.android.service.common.utilities.control.Async;

/** Makes chat clients for one configuration. */
public class ChatUI {
    private final ChatUIConfiguration configuration;

    ChatUI(ChatUIConfiguration configuration) {
        this.configuration = configuration;
    }

    public static ChatUI configure(ChatUIConfiguration configuration) {
        return new ChatUI(configuration);
    }

    /** The client arrives on the main thread. */
    public Async<ChatUIClient> createClient(Context context) {
        return Async.completed(new ChatUIClient(configuration));
    }
}
