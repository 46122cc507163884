/*
 * Asks for an in-app review once, no earlier than 20 minutes after the first recorded start and
 * only while the ghost collection screen is open. The constructor stores the first start time in
 * prefs if it is missing and passes 10000 to the Service base. onInterval checks the conditions,
 * requests review info, launches the review flow and records that the dialog was shown.
 */
package com.eltato.realghostdetector.services;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.eltato.realghostdetector.GhostsCollectionActivity;
import com.eltato.realghostdetector.PrefsWrapper;

public class InAppRateService extends Service {
    final String FIRST_START_TIME_PREFS_KEY = "first_start_time";
    final String SHOWN_PREFS_KEY = "shown_in_app_rate_us_dialog";

    public InAppRateService() {
        super(10000);
        if (!PrefsWrapper.contains(FIRST_START_TIME_PREFS_KEY)) {
            PrefsWrapper.putString(FIRST_START_TIME_PREFS_KEY, Long.toString(System.currentTimeMillis()));
        }
    }

    @Override
    void onInterval() {
        // The constructor has already stored this value, so the "0" default is reached only if the
        // key is missing.
        long firstStartTime = Long.parseLong(PrefsWrapper.getString(FIRST_START_TIME_PREFS_KEY, "0"));
        // 1000*60*20 = 1,200,000 ms, i.e. 20 minutes.
        if (System.currentTimeMillis() - firstStartTime > 1000 * 60 * 20 && !PrefsWrapper.getBoolean(SHOWN_PREFS_KEY, false) && GhostsCollectionActivity.inGhostCollection) {
            try {
                ReviewManager manager = ReviewManagerFactory.create(GhostsCollectionActivity.instance);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    try {
                        // Checked again because the user may have left the collection while the
                        // request was pending.
                        if (!task.isSuccessful() || !GhostsCollectionActivity.inGhostCollection) {
                            return;
                        }
                        ReviewInfo reviewInfo = task.getResult();

                        Task<Void> flow = manager.launchReviewFlow(GhostsCollectionActivity.instance, reviewInfo);
                        flow.addOnCompleteListener(task2 -> {

                        });

                        // Marked as shown once the flow is launched, so it is never requested
                        // again, whether or not a dialog actually appeared.
                        PrefsWrapper.putBoolean(SHOWN_PREFS_KEY, true);
                    } catch (Exception ignored) { }
                });
            } catch (Exception ignored) {

            }
        } else {
            // Fraction of the 20-minute wait that has passed, e.g. 10 minutes gives 0.5; it can
            // exceed 1 when other conditions block the request.
            float waitedFraction = (System.currentTimeMillis() - firstStartTime) / (1000 * 60 * 20f);
            Log.d("", "tt% = " + waitedFraction);
        }
    }
}
