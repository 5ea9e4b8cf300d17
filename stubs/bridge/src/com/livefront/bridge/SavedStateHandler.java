// Stand-in for Livefront Bridge (com.livefront:bridge), which is not served: only the members the app calls.
package com.livefront.bridge;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Saves and restores the state of one object into and from a Bundle (the app hands this to
 * Icepick).
 */
public interface SavedStateHandler {

    void saveInstanceState(@NonNull Object target, @NonNull Bundle state);

    void restoreInstanceState(@NonNull Object target, @Nullable Bundle state);
}
