// Stand-in for the consent service's status (see UserMessagingPlatform): always unknown.
package com.google.android.ump;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
    }

    public int getConsentStatus() {
        // Fixed here, unlike the library, which returns the stored status.
        return ConsentStatus.UNKNOWN;
    }
}
