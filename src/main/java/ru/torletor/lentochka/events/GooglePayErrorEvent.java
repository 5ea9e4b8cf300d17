package ru.torletor.lentochka.events;

/**
 * Posted when a Google Pay payment fails or is cancelled. Holds the error text exactly as passed,
 * in a public mutable field.
 */
public class GooglePayErrorEvent {
    public String message;

    public GooglePayErrorEvent(String message) {
        this.message = message;
    }
}
