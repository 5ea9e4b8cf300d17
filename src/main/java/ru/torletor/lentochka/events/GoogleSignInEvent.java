/*
 * Wraps an Intent in a public field assigned by the only constructor.
 */
package ru.torletor.lentochka.events;

import android.content.Intent;

public class GoogleSignInEvent {
    public Intent data;

    public GoogleSignInEvent(Intent data) {
        this.data = data;
    }
}
