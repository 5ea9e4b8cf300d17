// Stand-in for Livefront Bridge (com.livefront.bridge.Bridge, not served). The library keeps a
// target's saved state outside the system's Bundle; this stand-in hands the target's state to the
// registered SavedStateHandler in a Bundle of its own, stored under one key of the given Bundle.
package com.livefront.bridge;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Bridge {
    private static final String KEY_STATE = "com.livefront.bridge.state";

    private static SavedStateHandler savedStateHandler;

    private Bridge() {
    }

    public static void initialize(@NonNull Context context, @NonNull SavedStateHandler handler) {
        savedStateHandler = handler;
    }

    public static void saveInstanceState(@NonNull Object target, @NonNull Bundle state) {
        Bundle targetState = new Bundle();
        handler().saveInstanceState(target, targetState);
        state.putBundle(KEY_STATE, targetState);
    }

    /** A null state (first creation) or one saved without Bridge restores nothing. */
    public static void restoreInstanceState(@NonNull Object target, @Nullable Bundle state) {
        if (state == null) {
            return;
        }
        Bundle targetState = state.getBundle(KEY_STATE);
        if (targetState != null) {
            handler().restoreInstanceState(target, targetState);
        }
    }

    private static SavedStateHandler handler() {
        if (savedStateHandler == null) {
            throw new IllegalStateException("Bridge.initialize must be called first");
        }
        return savedStateHandler;
    }
}
