/*
 * Wraps a single token string in a public field set at construction.
 */
package ru.torletor.lentochka.events;

public class GooglePayConfirmationEvent {
    public String token;

    public GooglePayConfirmationEvent(String token) {
        this.token = token;
    }
}
