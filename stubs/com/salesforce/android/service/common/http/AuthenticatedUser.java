// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.http;

/** A signed-in user, known by its id. */
public interface AuthenticatedUser {
    String getUserId();
}
