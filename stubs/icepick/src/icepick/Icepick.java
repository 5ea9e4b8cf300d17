// Stand-in for Icepick (icepick.Icepick, not served). Icepick copies a target's @State fields to
// and from a Bundle through helper classes its annotation processor generates. The app declares no
// @State field, so there is nothing to copy and both calls leave the target and the bundle as they are.
package icepick;

import android.os.Bundle;

public final class Icepick {
    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
    }
}
