// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.utilities.logging;

public final class ServiceLogging {
    private ServiceLogging() {
    }

    /** A logger tagged with the class's simple name (at most 23 characters, as Log tags allow). */
    public static ServiceLogger getLogger(Class<?> forClass) {
        String tag = forClass.getSimpleName();
        return new ServiceLogger(tag.length() > 23 ? tag.substring(0, 23) : tag);
    }
}
