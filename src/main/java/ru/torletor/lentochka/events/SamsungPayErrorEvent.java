package ru.torletor.lentochka.events;

/**
 * Posted (sticky) when a Samsung Pay payment fails. Holds the error text exactly as passed, in a
 * public mutable field.
 */
public class SamsungPayErrorEvent {
    public String message;

    public SamsungPayErrorEvent(String message) {
        this.message = message;
    }
}
