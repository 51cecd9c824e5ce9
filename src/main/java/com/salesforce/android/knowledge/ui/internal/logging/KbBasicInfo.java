/*
 * The constructor sets all four final fields once, and package code reads them directly, with no
 * getters; authenticated is a plain flag, false unless passed true.
 */
package com.salesforce.android.knowledge.ui.internal.logging;

/**
 * What the knowledge logging events tell about the knowledge base in use.
 */
class KbBasicInfo {

    final String correlationId;
    final String instanceUrl;
    final String organizationId;
    final boolean authenticated;

    KbBasicInfo(String correlationId, String instanceUrl, String organizationId, boolean authenticated) {
        this.correlationId = correlationId;
        this.instanceUrl = instanceUrl;
        this.organizationId = organizationId;
        this.authenticated = authenticated;
    }
}
