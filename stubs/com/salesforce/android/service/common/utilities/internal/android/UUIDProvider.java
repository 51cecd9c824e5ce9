// Stand-in for the Salesforce Service SDK common library (not served by any registry): only the members this app calls.
package com.salesforce.android.service.common.utilities.internal.android;

import java.util.UUID;

public class UUIDProvider {
    public UUID randomUUID() {
        return UUID.randomUUID();
    }
}
