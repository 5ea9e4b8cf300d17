// Stand-in for Livefront Bridge (com.livefront:bridge), which is not served: only the members the app calls.
package com.livefront.bridge;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps an object's saved state out of the system's saved-state Bundle: the state the handler
 * writes is kept in memory under a generated key, and only that key goes into the Bundle.
 * (The library also writes the kept states to disk to survive process death; this stand-in keeps
 * them for the life of the process only.)
 */
public final class Bridge {

    private static final String KEY_UUID = "uuid_bridge_state";

    private static SavedStateHandler sSavedStateHandler;
    private static final Map<String, Bundle> sStates = new ConcurrentHashMap<>();

    private Bridge() {
    }

    public static void initialize(@NonNull Context context, @NonNull SavedStateHandler savedStateHandler) {
        sSavedStateHandler = savedStateHandler;
    }

    public static void saveInstanceState(@NonNull Object target, @NonNull Bundle state) {
        SavedStateHandler handler = requireHandler();
        String uuid = state.getString(KEY_UUID);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            state.putString(KEY_UUID, uuid);
        }
        Bundle bundle = new Bundle();
        handler.saveInstanceState(target, bundle);
        if (bundle.isEmpty()) {
            sStates.remove(uuid);
        } else {
            sStates.put(uuid, bundle);
        }
    }

    public static void restoreInstanceState(@NonNull Object target, @Nullable Bundle state) {
        SavedStateHandler handler = requireHandler();
        if (state == null) {
            return;
        }
        String uuid = state.getString(KEY_UUID);
        if (uuid == null) {
            return;
        }
        Bundle bundle = sStates.get(uuid);
        if (bundle != null) {
            handler.restoreInstanceState(target, bundle);
        }
    }

    private static SavedStateHandler requireHandler() {
        if (sSavedStateHandler == null) {
            throw new IllegalStateException("You must first call initialize before calling any other methods");
        }
        return sSavedStateHandler;
    }
}
