/*
 * registerWith stores the session's basic info, correlation id and hook together; each call
 * replaces all three, and until the first call all three are null.
 */
package com.salesforce.android.knowledge.ui.internal.logging;

/**
 * Turns knowledge analytics into logging events for one session and hands them to the hook.
 */
class Translator {

    private KbBasicInfo kbBasicInfo;
    private String correlationId;
    private AnalyticsHook analyticsHook;

    void registerWith(KbBasicInfo kbBasicInfo, String correlationId, AnalyticsHook analyticsHook) {
        this.kbBasicInfo = kbBasicInfo;
        this.correlationId = correlationId;
        this.analyticsHook = analyticsHook;
    }
}
