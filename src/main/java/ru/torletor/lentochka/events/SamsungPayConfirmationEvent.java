/*
 * Wraps a single token string in a public field set at construction.
 */
package ru.torletor.lentochka.events;

public class SamsungPayConfirmationEvent {
    public String token;

    public SamsungPayConfirmationEvent(String token) {
        this.token = token;
    }
}
