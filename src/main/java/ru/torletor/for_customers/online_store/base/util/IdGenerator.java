package ru.torletor.for_customers.online_store.base.util;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class used to retrieve unique int ids.
 */
public class IdGenerator {

    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generates a unique identifier.
     *
     * @return A unique int to be used as Android View identifier.
     */
    public static int generateId() {
        // Below API 17 View.generateViewId is not available, so ids come from a local counter that
        // starts at 1 and never yields 0.
        if (Build.VERSION.SDK_INT < 17) {
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // If another thread moved the counter between get and compareAndSet, the loop
                // re-reads and retries, so no id is handed out twice.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
