// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.liveagentlogging;

import android.content.Context;

import com.salesforce.android.service.common.utilities.control.Async;

/** Opens a logging session on bind (delivered on the main thread) and drops it on unbind. */
public class LiveAgentLogger {
    private final LiveAgentLoggingConfiguration configuration;
    private LiveAgentLoggingSession session;

    LiveAgentLogger(LiveAgentLoggingConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Completes at once with a new session and ignores the context; the SDK's logger first
     * connects to the Live Agent logging service.
     */
    public Async<LiveAgentLoggingSession> bind(Context context) {
        session = new LiveAgentLoggingSession();
        return Async.completed(session);
    }

    public void unbind() {
        session = null;
    }

    public static class Builder {
        private LiveAgentLoggingConfiguration configuration;

        public Builder configuration(LiveAgentLoggingConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public LiveAgentLogger build() {
            return new LiveAgentLogger(configuration);
        }
    }
}
