// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.liveagentlogging;

/** Where Live Agent logging would go; the stand-in logger sends nothing, so it holds no settings. */
public class LiveAgentLoggingConfiguration {

    public static class Builder {
        public LiveAgentLoggingConfiguration build() {
            return new LiveAgentLoggingConfiguration();
        }
    }
}
