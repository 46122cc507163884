// Stand-in for the consent service (user messaging platform), which no registry serves and whose
// server cannot be reached here: the consent status stays unknown, and asking for the consent form
// answers with a FormError.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        // Always fails at once, unlike the library, which may show a form.
        listener.onConsentFormDismissed(new FormError(FormError.INTERNET_ERROR, "The consent server cannot be reached"));
    }
}
