// Stand-in for the Salesforce Chat UI SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.salesforce.android.chat.core.ChatCore;
import com.salesforce.android.chat.core.SessionStateListener;
import com.salesforce.android.chat.core.model.ChatEndReason;
import com.salesforce.android.chat.core.model.ChatSessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts chat sessions and tells the listeners how they go, on the main thread. There is no chat
 * window here: the session connects when an agent is available (see ChatCore), otherwise it ends at
 * once with NoAgentsAvailable.
 */
public class ChatUIClient {
    private final ChatUIConfiguration configuration;
    private final List<SessionStateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile ChatUIConfiguration lastSession;

    ChatUIClient(ChatUIConfiguration configuration) {
        this.configuration = configuration;
    }

    public void addSessionStateListener(SessionStateListener listener) {
        listeners.add(listener);
    }

    /** Stand-in only: the configuration of the last chat session started (null before any). */
    public static ChatUIConfiguration lastSessionForStandIn() {
        return lastSession;
    }

    public void startChatSession(FragmentActivity activity) {
        lastSession = configuration;
        final boolean agentAvailable = ChatCore.areAgentsAvailableForStandIn();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionStateListener listener : new ArrayList<>(listeners)) {
                    listener.onSessionStateChange(ChatSessionState.Connecting);
                    if (agentAvailable) {
                        listener.onSessionStateChange(ChatSessionState.Connected);
                    } else {
                        listener.onSessionStateChange(ChatSessionState.Disconnected);
                        listener.onSessionEnded(ChatEndReason.NoAgentsAvailable);
                    }
                }
            }
        });
    }
}
